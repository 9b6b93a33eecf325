/*
 * Maps FileItem objects to rows of one SQLite table and back. values() builds the column map that
 * insert and update share, and query() reads every column by name into a new FileItem, so a column
 * added in onCreate has to be added to both. values() never puts id, so SQLite assigns it on
 * insert, and afterwards the id only selects the row for update and delete.
 */
package data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import data.db.bean.FileItem

/** The files table: one row per top-level document or folder (children are JSON inside). */
class FileDatabase(context: Context) : SQLiteOpenHelper(context, "scan_files.db", null, 1) {

    /**
     * isFolder is an INTEGER column. ContentValues stores the Boolean as 1 or 0, and query() turns
     * any nonzero value back into true.
     */
    override fun onCreate(db: SQLiteDatabase) = db.execSQL(
        "CREATE TABLE files (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER, typeName TEXT, " +
            "isFolder INTEGER, level INTEGER, children TEXT, images TEXT, time INTEGER, updateTime INTEGER, label TEXT)"
    )

    /**
     * onCreate runs only when the database file does not exist yet, so a schema change there
     * reaches only new installs.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insert(item: FileItem) {
        // insert returns the new row id, or -1 on failure, and it is written back into the item so
        // that later update and delete calls match the row.
        item.id = writableDatabase.insert("files", null, values(item)).toInt()
    }

    /**
     * update and delete both return the number of affected rows. An item whose id is still 0
     * matches nothing, because AUTOINCREMENT ids start at 1.
     */
    fun update(item: FileItem) = writableDatabase.update("files", values(item), "id = ?", arrayOf(item.id.toString()))

    fun delete(item: FileItem) = writableDatabase.delete("files", "id = ?", arrayOf(item.id.toString()))

    fun query(id: Int? = null): MutableList<FileItem> {
        val list = ArrayList<FileItem>()
        // With a null id, both the selection and its args are null, so every row is returned.
        // Sorting by the increasing AUTOINCREMENT id gives rows in insertion order. use closes the
        // cursor even if a read throws.
        readableDatabase.query("files", null, id?.let { "id = ?" }, id?.let { arrayOf(it.toString()) }, null, null, "id").use { c ->
            while (c.moveToNext()) list.add(FileItem().apply {
                // getColumnIndexOrThrow fails at once if the table lacks a column, instead of
                // reading from a wrong index.
                this.id = c.getInt(c.getColumnIndexOrThrow("id"))
                name = c.getString(c.getColumnIndexOrThrow("name"))
                type = c.getInt(c.getColumnIndexOrThrow("type"))
                typeName = c.getString(c.getColumnIndexOrThrow("typeName"))
                isFolder = c.getInt(c.getColumnIndexOrThrow("isFolder")) != 0
                level = c.getInt(c.getColumnIndexOrThrow("level"))
                children = c.getString(c.getColumnIndexOrThrow("children"))
                images = c.getString(c.getColumnIndexOrThrow("images"))
                time = c.getLong(c.getColumnIndexOrThrow("time"))
                updateTime = c.getLong(c.getColumnIndexOrThrow("updateTime"))
                label = c.getString(c.getColumnIndexOrThrow("label"))
            })
        }
        return list
    }

    private fun values(item: FileItem) = ContentValues().apply {
        put("name", item.name)
        put("type", item.type)
        put("typeName", item.typeName)
        put("isFolder", item.isFolder)
        put("level", item.level)
        put("children", item.children)
        put("images", item.images)
        put("time", item.time)
        put("updateTime", item.updateTime)
        put("label", item.label)
    }
}
