/*
 * Exposes files under the app cache's share_plus directory to other apps through content URIs;
 * insert, update and delete throw, so the provider is read-only. getUriForFile maps a canonical
 * file path to a URI and fileOf maps a URI back. Both require the canonical path to lie under the
 * canonical root, and getType, openFile and query all go through fileOf.
 */
package fileprovider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/** Serves the files of cacheDir/share_plus as content://authority/share_plus/relative-path. */
class ShareFileProvider : ContentProvider() {
    override fun onCreate() = true

    /**
     * Unknown or missing extensions fall back to the generic binary type; for example, a file
     * named notes has an empty extension and gets application/octet-stream.
     */
    override fun getType(uri: Uri): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileOf(uri).extension) ?: "application/octet-stream"

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val file = fileOf(uri)
        // Projection, selection and order are ignored; the cursor always has one row holding the
        // display name and the byte size.
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, file.length())) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri = throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int =
        throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = throw UnsupportedOperationException()

    private fun fileOf(uri: Uri): File {
        // canonicalFile resolves .. and symlinks, so a path such as /share_plus/../x becomes
        // cacheDir/x and fails the check below with IllegalArgumentException.
        val file = File(root(context!!), uri.path!!.removePrefix("/$ROOT_NAME/")).canonicalFile
        // The trailing slash keeps a sibling directory such as share_plus2 from matching the root
        // prefix.
        require(file.path.startsWith(root(context!!).path + "/")) { "Failed to find configured root that contains $uri" }
        return file
    }

    companion object {
        private const val ROOT_NAME = "share_plus"

        private fun root(context: Context) = File(context.cacheDir, ROOT_NAME).canonicalFile

        /** The content Uri of [file], which must lie under cacheDir/share_plus. */
        @JvmStatic
        fun getUriForFile(context: Context, authority: String, file: File): Uri {
            // As in fileOf, the trailing slash blocks sibling directories; the root directory
            // itself also fails, because its path lacks the slash.
            val rootPath = root(context).path + "/"
            val path = file.canonicalPath
            require(path.startsWith(rootPath)) { "Failed to find configured root that contains $path" }
            // Uri.encode leaves / intact so the relative path stays hierarchical; for example, a/b
            // c.png becomes /share_plus/a/b%20c.png.
            return Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/$ROOT_NAME/" + Uri.encode(path.removePrefix(rootPath), "/")).build()
        }
    }
}
