/*
 * Orders nodes so that each one comes after everything it depends on. The dependencies map lists,
 * for each node, the nodes it needs.
 */
package app.graph;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

public final class DependencyGraph<T> {
    public final Pools.SimplePool pool;
    public final SimpleArrayMap<T, ArrayList<T>> dependencies;
    public final ArrayList<T> sorted;
    public final HashSet<T> visiting;

    public DependencyGraph() {
        this.pool = new Pools.SimplePool(10);
        this.dependencies = new SimpleArrayMap<>();
        this.sorted = new ArrayList<>();
        this.visiting = new HashSet<>();
    }

    // Depth-first: adds obj to arrayList after all of its dependencies
    public final void visit(T obj, ArrayList<T> arrayList, HashSet<T> hashSet) {
        if (arrayList.contains(obj)) {
            return;
        }
        // A node that is still on the current recursion path is reached again. For example, A
        // needs B and B needs A.
        if (hashSet.contains(obj)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        hashSet.add(obj);
        ArrayList<T> orDefault = this.dependencies.getOrDefault(obj, null);
        if (orDefault != null) {
            int size = orDefault.size();
            for (int i = 0; i < size; i++) {
                visit(orDefault.get(i), arrayList, hashSet);
            }
        }
        // Removing the node after its children prevents a false cycle report when two branches
        // share a dependency.
        hashSet.remove(obj);
        arrayList.add(obj);
    }
}
