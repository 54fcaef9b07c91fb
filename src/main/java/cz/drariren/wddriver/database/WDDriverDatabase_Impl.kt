/*
 * Implements the database contract on Room: it hands out one lazily built DAO of each kind, clears
 * all four tables on demand, and supplies the open helper that creates, drops and validates the
 * schema at version 12. Room calls createOpenHelper while building the database. The returned
 * callback runs createAllTables and onCreate for a new file, dropAllTables on a destructive
 * upgrade, onValidateSchema to compare the live tables with the expected layout, and onOpen last.
 * The four table names recur in the tracker, clearAllTables, the CREATE and DROP statements and
 * validation, and must stay identical in all of them.
 */
package cz.drariren.wddriver.database

import androidx.room.util.dropFtsSyncTriggers
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

import app.ble.dao.BleUnitDao
import app.ble.dao.AbstractBleUnitDao
import app.purpose.PurposeDao
import app.purpose.PurposeDaoImpl
import blelog.BleServiceLogDao
import blelog.BleServiceLogDaoImpl
import app.vehicle.VehicleDao
import app.vehicle.VehicleDaoImpl

import java.util.Arrays
import java.util.Collections

@Suppress("UNCHECKED_CAST")
class WDDriverDatabase_Impl : WDDriverDatabase() {
  /**
   * Each DAO is built on first request and then reused for the life of this database instance.
   * Kotlin's default lazy is synchronized, so concurrent first calls still yield a single
   * instance.
   */
  private val _bleUnitDao: kotlin.Lazy<AbstractBleUnitDao> = lazy {
    BleUnitDao(this)
  }

  private val _bleServiceLogDao: kotlin.Lazy<BleServiceLogDao> = lazy {
      BleServiceLogDaoImpl(this)
  }

  private val _vehicleDao: kotlin.Lazy<VehicleDao> = lazy {
    VehicleDaoImpl(this)
  }

  private val _journeyPurposeDao: kotlin.Lazy<PurposeDao> = lazy {
    PurposeDaoImpl(this)
  }

  /**
   * Registers the four tables whose writes notify observers. The two empty maps mean there are no
   * shadow tables and no views. A table left out of this list would not invalidate queries that
   * read it.
   */
  override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, HashMap(0), HashMap(0), "ble_units", "joruney_purpose", "vehicle", "ble_service_log")

  /**
   * Deletes every row from all four tables in one transaction, then reclaims disk space.
   */
  override fun clearAllTables() {
    // Room throws here when this is called on the main thread, unless the builder allowed
    // main-thread queries.
    super.assertNotMainThread()
    val _db = openHelper.writableDatabase
    try {
      // Because the four DELETEs share one transaction, a failure part-way skips
      // setTransactionSuccessful and leaves every table unchanged.
      super.beginTransaction()
      _db.execSQL("DELETE FROM `ble_units`")
      _db.execSQL("DELETE FROM `joruney_purpose`")
      _db.execSQL("DELETE FROM `vehicle`")
      _db.execSQL("DELETE FROM `ble_service_log`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // This runs in finally, so the checkpoint also happens after a failed delete. The FULL
      // checkpoint copies WAL content back into the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite refuses VACUUM inside a transaction. If this call was nested in a caller's
      // transaction, endTransaction leaves the outer one open and VACUUM is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO class to the type converters it requires. Every list is empty, so Room verifies
   * no converters for them.
   */
  override fun getRequiredTypeConverters(): MutableMap<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(AbstractBleUnitDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(BleServiceLogDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(VehicleDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(PurposeDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * This empty set, together with the empty list from getAutoMigrations, means upgrades rely only
   * on migrations given to the builder or on destructive recreation.
   */
  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = Arrays.asList()
    return _autoMigrations
  }

  override fun getBleUnitDao(): AbstractBleUnitDao = _bleUnitDao.value

  override fun getVehicleDao() = _vehicleDao.value

  override fun getJourneyPurposeDao() = _journeyPurposeDao.value

  override fun getBleServiceLogDao() = _bleServiceLogDao.value

  /**
   * Builds the SQLite helper. Its callback is a RoomOpenHelper carrying schema version 12 and two
   * identity hashes. On open, RoomOpenHelper compares the hash stored in room_master_table with
   * the first of them and fails when they differ.
   */
  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(12) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // The column types and NOT NULL/DEFAULT clauses here must match the TableInfo built in
        // onValidateSchema, or validation fails on the next open. With u_address as the primary
        // key, there is one row per address.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ble_units` (`u_address` TEXT NOT NULL, `u_device` BLOB, `u_rssi` INTEGER, `u_adv_data` BLOB NOT NULL, `u_car_license_plate` TEXT, `u_car_model` TEXT, `u_car_nickname` TEXT, `u_last_response` TEXT, `u_last_known_state` TEXT, `u_serial_number` TEXT, `u_last_known_state_updated` INTEGER NOT NULL, `u_last_updated` INTEGER NOT NULL, `u_is_loading` INTEGER NOT NULL DEFAULT 0, `u_rssi_average` REAL, `u_rssi_counter` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`u_address`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `joruney_purpose` (`jp_id` INTEGER NOT NULL, `jp_text_cs` TEXT NOT NULL, `jp_text_en` TEXT NOT NULL, `jp_number_of_uses` INTEGER NOT NULL, PRIMARY KEY(`jp_id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `vehicle` (`v_id` INTEGER NOT NULL, `v_registration` TEXT, `v_serial_no` TEXT, `v_manufactur_name` TEXT, `v_type` INTEGER NOT NULL, `v_device_type` INTEGER NOT NULL, `v_deleted` INTEGER NOT NULL, PRIMARY KEY(`v_id`))")
        // bsl_time is the sole primary key, so two log rows with the same time value cannot both
        // be stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ble_service_log` (`bsl_time` INTEGER NOT NULL, `bsl_hour` TEXT NOT NULL, `bsl_date` TEXT NOT NULL, `bsl_instance` TEXT NOT NULL, `bsl_event` TEXT NOT NULL, PRIMARY KEY(`bsl_time`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The stored hash must equal the first hash passed to RoomOpenHelper below. Changing one
        // without the other makes every open fail the identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c292dcc5471db174b13fac09b12ba82c')")
      }

      // Runs when the stored version cannot be migrated and destructive migration is allowed,
      // after which createAllTables runs again. Registered callbacks are told only after all four
      // drops.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `ble_units`")
        db.execSQL("DROP TABLE IF EXISTS `joruney_purpose`")
        db.execSQL("DROP TABLE IF EXISTS `vehicle`")
        db.execSQL("DROP TABLE IF EXISTS `ble_service_log`")
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!!.get(_i).onDestructiveMigration(db)
          }
        }
      }

      // Called once for a fresh file, after createAllTables, so registered callbacks can seed rows
      // into tables that already exist.
      override fun onCreate(db: SupportSQLiteDatabase) {
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!!.get(_i).onCreate(db)
          }
        }
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        // The handle is stored and the invalidation tracker is set up before user callbacks run,
        // so any query those callbacks issue already goes through a tracked database.
        mDatabase = db
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!!.get(_i).onOpen(db)
          }
        }
      }

      override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Removes any full-text-search sync triggers before migrations run. None of the four
        // tables here is declared as FTS.
        dropFtsSyncTriggers(db)
      }

      override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Compares each table's expected layout with what TableInfo.read finds in the file, in the
      // order ble_units, joruney_purpose, vehicle, ble_service_log. It returns at the first
      // mismatch, with both layouts in the message.
      override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsBleUnits: HashMap<String, TableInfo.Column> = HashMap(15)
        // The arguments are name, declared type, not-null flag, position in the primary key (0
        // when not part of it), default value and origin. Here u_address is key column 1, matching
        // PRIMARY KEY(`u_address`).
        _columnsBleUnits.put("u_address", TableInfo.Column("u_address", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_device", TableInfo.Column("u_device", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_rssi", TableInfo.Column("u_rssi", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_adv_data", TableInfo.Column("u_adv_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_car_license_plate", TableInfo.Column("u_car_license_plate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_car_model", TableInfo.Column("u_car_model", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_car_nickname", TableInfo.Column("u_car_nickname", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_last_response", TableInfo.Column("u_last_response", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_last_known_state", TableInfo.Column("u_last_known_state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_serial_number", TableInfo.Column("u_serial_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_last_known_state_updated", TableInfo.Column("u_last_known_state_updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_last_updated", TableInfo.Column("u_last_updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default "0" mirrors DEFAULT 0 in the CREATE statement, and u_rssi_counter below
        // follows the same pairing.
        _columnsBleUnits.put("u_is_loading", TableInfo.Column("u_is_loading", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_rssi_average", TableInfo.Column("u_rssi_average", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleUnits.put("u_rssi_counter", TableInfo.Column("u_rssi_counter", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys or indices are expected, so an index added directly in SQL would make
        // the comparison fail.
        val _foreignKeysBleUnits: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesBleUnits: HashSet<TableInfo.Index> = HashSet(0)
        val _infoBleUnits: TableInfo = TableInfo("ble_units", _columnsBleUnits, _foreignKeysBleUnits, _indicesBleUnits)
        val _existingBleUnits: TableInfo = TableInfo.read(db, "ble_units")
        if (!_infoBleUnits.equals(_existingBleUnits)) {
          // The message names the table and its entity class, then the expected and found layouts.
          // Room reports this text when it aborts the open.
          return RoomOpenHelper.ValidationResult(false, "ble_units(cz.drariren.wddriver.model.BleUnit).\n"
                  + " Expected:\n" + _infoBleUnits + "\n"
                  + " Found:\n" + _existingBleUnits)
        }
        val _columnsJoruneyPurpose: HashMap<String, TableInfo.Column> = HashMap(4)
        _columnsJoruneyPurpose.put("jp_id", TableInfo.Column("jp_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJoruneyPurpose.put("jp_text_cs", TableInfo.Column("jp_text_cs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJoruneyPurpose.put("jp_text_en", TableInfo.Column("jp_text_en", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsJoruneyPurpose.put("jp_number_of_uses", TableInfo.Column("jp_number_of_uses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysJoruneyPurpose: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesJoruneyPurpose: HashSet<TableInfo.Index> = HashSet(0)
        val _infoJoruneyPurpose: TableInfo = TableInfo("joruney_purpose", _columnsJoruneyPurpose, _foreignKeysJoruneyPurpose, _indicesJoruneyPurpose)
        val _existingJoruneyPurpose: TableInfo = TableInfo.read(db, "joruney_purpose")
        if (!_infoJoruneyPurpose.equals(_existingJoruneyPurpose)) {
          return RoomOpenHelper.ValidationResult(false, "joruney_purpose(cz.drariren.wddriver.model.JourneyPurpose).\n"
                  + " Expected:\n" + _infoJoruneyPurpose + "\n"
                  + " Found:\n" + _existingJoruneyPurpose)
        }
        val _columnsVehicle: HashMap<String, TableInfo.Column> = HashMap(7)
        _columnsVehicle.put("v_id", TableInfo.Column("v_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicle.put("v_registration", TableInfo.Column("v_registration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicle.put("v_serial_no", TableInfo.Column("v_serial_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicle.put("v_manufactur_name", TableInfo.Column("v_manufactur_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicle.put("v_type", TableInfo.Column("v_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicle.put("v_device_type", TableInfo.Column("v_device_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVehicle.put("v_deleted", TableInfo.Column("v_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVehicle: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesVehicle: HashSet<TableInfo.Index> = HashSet(0)
        val _infoVehicle: TableInfo = TableInfo("vehicle", _columnsVehicle, _foreignKeysVehicle, _indicesVehicle)
        val _existingVehicle: TableInfo = TableInfo.read(db, "vehicle")
        if (!_infoVehicle.equals(_existingVehicle)) {
          return RoomOpenHelper.ValidationResult(false, "vehicle(cz.drariren.wddriver.model.Vehicle).\n"
                  + " Expected:\n" + _infoVehicle + "\n"
                  + " Found:\n" + _existingVehicle)
        }
        val _columnsBleServiceLog: HashMap<String, TableInfo.Column> = HashMap(5)
        _columnsBleServiceLog.put("bsl_time", TableInfo.Column("bsl_time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleServiceLog.put("bsl_hour", TableInfo.Column("bsl_hour", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleServiceLog.put("bsl_date", TableInfo.Column("bsl_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleServiceLog.put("bsl_instance", TableInfo.Column("bsl_instance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBleServiceLog.put("bsl_event", TableInfo.Column("bsl_event", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBleServiceLog: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesBleServiceLog: HashSet<TableInfo.Index> = HashSet(0)
        val _infoBleServiceLog: TableInfo = TableInfo("ble_service_log", _columnsBleServiceLog, _foreignKeysBleServiceLog, _indicesBleServiceLog)
        val _existingBleServiceLog: TableInfo = TableInfo.read(db, "ble_service_log")
        if (!_infoBleServiceLog.equals(_existingBleServiceLog)) {
          return RoomOpenHelper.ValidationResult(false, "ble_service_log(cz.drariren.wddriver.model.BleServiceLog).\n"
                  + " Expected:\n" + _infoBleServiceLog + "\n"
                  + " Found:\n" + _existingBleServiceLog)
        }
        // Reached only after all four comparisons have matched.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "c292dcc5471db174b13fac09b12ba82c", "2790e2a2862f2c5a86625363e25ebf22")
    // The file name comes from the builder's configuration, and a null name gives an in-memory
    // database.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    // Creation is delegated to the factory supplied in the configuration, so the builder decides
    // which SQLite helper implementation is actually used.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }
}
