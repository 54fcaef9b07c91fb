/*
 * Dagger module that gives one shared FirebaseAnalytics, built from the injected Context, and one
 * shared FirebaseCrashlytics to its singleton component.
 */
package di.analytics

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AnalyticsModule {

	@Provides
	@Singleton
	fun provideFirebaseAnalytics(c: Context): FirebaseAnalytics {
		return FirebaseAnalytics.getInstance(c)
	}

	@Provides
	@Singleton
	fun provideCrashlytics(): FirebaseCrashlytics {
		return FirebaseCrashlytics.getInstance()
	}
}
