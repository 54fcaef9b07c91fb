package core

import android.content.Context
import androidx.room.Room
import cz.drariren.wddriver.database.WDDriverDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule {

    /**
     * The database holds no migrations to its version 12, so an older file is rebuilt empty; its
     * contents come again from the backend and the BLE scan.
     */
    @Provides
    @Singleton
    fun provideDatabase(context: Context): WDDriverDatabase {
        // The file name is the database. A different name opens an empty database and leaves the
        // old file in place.
        return Room.databaseBuilder(context, WDDriverDatabase::class.java, "wddriver_database")
            .fallbackToDestructiveMigration()
            .build()
    }
}
