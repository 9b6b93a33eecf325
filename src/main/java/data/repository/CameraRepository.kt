/*
 * Gives callers suspend functions for two back ends. Each file call moves its FileDatabase
 * operation onto Dispatchers.IO so that callers on the main thread do not block on SQLite. The
 * recognition calls send a token and a form body to the API service through apiCall.
 */
package data.repository

import android.content.Context
import com.dffggh.jkmnlo.ddssdd.apiCall
import common.net.util.ApiClient
import data.db.FileDatabase
import data.db.bean.FileItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stored files (SQLite) and the recognition API. */
class CameraRepository(context: Context) {
    private val db = FileDatabase(context)
    /**
     * aip is a getter, not a stored value, so each recognition call builds a new ApiClient(2) and
     * asks it for the service.
     */
    private val aip get() = ApiClient(2).getService()

    /**
     * Once this returns, the item's id holds its new row id.
     */
    suspend fun insertFile(item: FileItem) = withContext(Dispatchers.IO) { db.insert(item) }
    suspend fun updateFile(item: FileItem) = withContext(Dispatchers.IO) { db.update(item) }
    suspend fun deleteFile(item: FileItem) = withContext(Dispatchers.IO) { db.delete(item) }
    /**
     * Returns null when no row has this id. Because id is the primary key, a query by id yields at
     * most one row.
     */
    suspend fun queryFile(id: Int): FileItem? = withContext(Dispatchers.IO) { db.query(id).firstOrNull() }
    suspend fun queryFileList(): MutableList<FileItem> = withContext(Dispatchers.IO) { db.query() }

    suspend fun redWine(token: String, body: HashMap<String, String>) = apiCall { aip.redWine(token, body) }
    suspend fun carQuality(token: String, body: HashMap<String, String>) = apiCall { aip.carQuality(token, body) }
    suspend fun locationIdenty(token: String, body: HashMap<String, String>) = apiCall { aip.locationIdenty(token, body) }
    suspend fun carIdenty(token: String, body: HashMap<String, String>) = apiCall { aip.carIdenty(token, body) }
    suspend fun sealIdenty(token: String, body: HashMap<String, String>) = apiCall { aip.sealIdenty(token, body) }
}
