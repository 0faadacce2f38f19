package utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract

/**
 * Resolves a file path from a file uri or an external-storage document uri.
 */
object UriPathResolver {
    private const val EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents"

    /**
     * A document id such as "primary:Download/x.pdf" gives the external storage directory plus
     * "Download/x.pdf"; any other uri gives null.
     */
    fun getPath(context: Context, uri: Uri): String? = when {
        uri.scheme == ContentResolver.SCHEME_FILE -> uri.path
        uri.authority == EXTERNAL_STORAGE_AUTHORITY -> {
            // Without a colon the whole id is kept, so an id x.pdf gives the storage directory
            // plus x.pdf.
            val relativePath = DocumentsContract.getDocumentId(uri).substringAfter(':')
            "${Environment.getExternalStorageDirectory()}/$relativePath"
        }
        else -> null
    }
}
