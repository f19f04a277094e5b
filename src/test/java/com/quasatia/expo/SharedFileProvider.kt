/*
 * A ContentProvider for tests in which every URI, whatever its path, opens the companion's file
 * read-only and is named by displayName. Tests set both fields, then register the provider under
 * AUTHORITY. The fields are read on each call, so later changes apply on the next query or open.
 */
package com.quasatia.expo

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/** Another app's provider: serves one file under a display name (or none when null). */
class SharedFileProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.example.files"
        var file: File? = null
        var displayName: String? = null
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        // A null name yields a cursor with only a _size column and no row, leaving callers no
        // display name to read.
        val name = displayName ?: return MatrixCursor(arrayOf("_size"))
        return MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf(name)) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)

    override fun getType(uri: Uri): String = "application/octet-stream"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
