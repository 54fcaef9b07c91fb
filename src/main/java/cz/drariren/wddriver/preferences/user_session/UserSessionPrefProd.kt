/*
 * Marks the prod session store without adding any accessors.
 */
package cz.drariren.wddriver.preferences.user_session

@Suppress("FunctionName")
interface UserSessionPrefProd: UserSessionPref
