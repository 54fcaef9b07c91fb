/*
 * Provides one Dorsalin instance, kept singleton within the Dagger component.
 */
package dorsalin

import com.dorsalin.sdk.Dorsalin
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class DorsalinModule {

    @Provides
    @Singleton
    fun provideDorsalin() = Dorsalin()
}
