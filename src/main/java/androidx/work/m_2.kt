package androidx.work

/** The smallest shape of the worker results that r_2's case 5 sets. */
class m_2 {
    open class a_2 {
        class b_2 : a_2()
    }
}
