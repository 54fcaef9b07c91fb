package base

import android.app.Application

/** The application base of the app. */
abstract class BaseApplication : Application()
