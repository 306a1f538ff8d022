/*
 * Adapts a four-argument function into a SQLiteDatabase.CursorFactory, so that a lambda can be
 * passed wherever the platform asks for a cursor factory. Each newCursor call hands its four
 * arguments to that function and returns its cursor.
 */
package androidx.sqlite.db.framework

import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteCursorDriver
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQuery

import kotlin.jvm.functions.Function4

class a_2(
    val a: Function4<SQLiteDatabase?, SQLiteCursorDriver?, String?, SQLiteQuery?, SQLiteCursor>
) : SQLiteDatabase.CursorFactory {
    /**
     * Arguments pass through unchanged, and nulls included are not checked here.
     */
    override fun newCursor(
        db: SQLiteDatabase?,
        masterQuery: SQLiteCursorDriver?,
        editTable: String?,
        query: SQLiteQuery?
    ): Cursor {
        // The wrapped factory binds the query arguments before creating the cursor
        return a.invoke(db, masterQuery, editTable, query)
    }
}
