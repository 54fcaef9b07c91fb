/*
 * Dagger module binding each API interface to its client, so any injection point asking for
 * BackendApi, LoginApi or WdApiService gets the matching client; BluetoothLeService is bound to
 * its own type.
 */
package di

import app.api.BackendApi
import app.api.BackendApiClient
import cz.drariren.wddriver.services.bluetooth.BluetoothLeService
import dagger.Binds
import dagger.Module
import login.api.LoginApi
import login.api.LoginApiClient
import app.api.WdApiService
import wd.api.WdApiServiceClient

@Module
abstract class BindingsModule {

    @Binds
    abstract fun bindBackendApi(backendApiClient: BackendApiClient): BackendApi

    @Binds
    abstract fun bindLoginApi(loginApiClient: LoginApiClient): LoginApi

    @Binds
    abstract fun bindWdApiService(wdApiClient: WdApiServiceClient): WdApiService

    @Binds
    abstract fun bindBluetoothService(bluetoothLeService: BluetoothLeService): BluetoothLeService

}
