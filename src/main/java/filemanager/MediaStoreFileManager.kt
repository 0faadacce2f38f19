/*
 * Saves local files to shared storage through MediaStore and the system document picker, answering
 * each call through its Result. selectDestination opens the create-document picker. Its answer
 * reaches FileManagerMethodHandler.onActivityResult under the shared request code, not the Result
 * given here. saveFileByUri writes a file to such a uri and returns the name of its folder.
 * saveFileToDownloads inserts a Downloads entry and copies the file into it, and
 * canSaveToDownloads tells whether that collection exists on this API level.
 */
package filemanager

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result
import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import utils.UriPathResolver

/**
 * Keeps no fields. The methods that touch storage take their context from the Activity passed in.
 */
class MediaStoreFileManager : FileManagerService {

    companion object {
        /**
         * An 8 KiB copy buffer used only by saveFileToDownloads. saveFileByUri reads the whole
         * source into memory instead.
         */
        private const val BUFFER_SIZE = 8 * 1024

        /**
         * Matches the whole name, so "a.txt" does not match "data.txt". Any query failure counts
         * as not present.
         */
        private fun isFileInDownloads(context: Context, fileName: String): Boolean {
            return try {
                val columns = arrayOf(MediaStore.Downloads.DISPLAY_NAME)
                val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ?"
                val selectionArgs = arrayOf(fileName)

                // A null cursor counts as absent, and use closes the cursor once the count is
                // read.
                context.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, null)?.use {
                    it.count > 0
                } ?: false
            } catch (exception: Exception) {
                false
            }
        }

        // Returns the name of the folder that contains the file behind the uri.
        private fun resolvePath(context: Context, uri: Uri): String? {
            // A null here means the uri could not be mapped to a file path, so the method returns
            // null.
            val path: String? = UriPathResolver.getPath(context, uri)

            if (path == null) {
                return null
            }

            // For "/x/Docs/report.pdf" this gives "/x/Docs" and then "Docs". A path with no
            // separator, such as "report.pdf", comes back unchanged from both steps.
            val folderPath = path.substringBeforeLast(File.separator)

            return folderPath.substringAfterLast(File.separator)
        }
    }

    override fun selectDestination(
        activity: Activity,
        call: MethodCall,
        result: Result
    ) {
        // A missing name becomes an empty suggested title in the picker.
        val sourceFileName = call.argument<String>("sourceFileName") ?: ""

        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
            .apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
                putExtra(Intent.EXTRA_TITLE, sourceFileName)
            }

        // The result parameter is not answered here. FileManagerMethodHandler stored it as
        // pendingResult and answers it when the picker returns with this request code.
        activity.startActivityForResult(intent, FileManagerMethodHandler.CREATE_DOCUMENTS_OPERATION_CODE)
    }

    override fun saveFileToDownloads(activity: Activity, call: MethodCall, result: Result) {
        val sourceFileName = call.argument<String>("sourceFileName")

        if (sourceFileName.isNullOrBlank()) {
            result.error(call.method, "File name is empty", null)
            return
        }

        // The path is checked after the name, so a call missing both reports only "File name is
        // empty".
        val sourceFilePath: String? = call.argument("sourceFilePath")

        if (sourceFilePath.isNullOrBlank()) {
            result.error(call.method, "File path is empty", null)
            return
        }

        val context: Context = activity.applicationContext

        // If an entry of that name already exists, nothing is written and the call reports
        // Downloads.
        if (isFileInDownloads(context, sourceFileName)) {
            result.success(Environment.DIRECTORY_DOWNLOADS)
            return
        }

        val contentValues: ContentValues = ContentValues()
        contentValues.put(MediaStore.Downloads.DISPLAY_NAME, sourceFileName)
        // The MIME type comes from the text after the last dot, so "notes.tar.gz" gives "gz". A
        // name with no dot gives "", which maps to no type and falls back to
        // application/octet-stream.
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(sourceFileName.substringAfterLast('.', ""))
        contentValues.put(MediaStore.Downloads.MIME_TYPE, mimeType ?: "application/octet-stream")
        contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)

        val contentResolver: ContentResolver = context.contentResolver
        val destinationUri: Uri? = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)

        // A failed insert writes nothing, so it is reported as an error.
        if (destinationUri == null) {
            result.error(call.method, "Failed to create the Downloads entry", null)
            return
        }

        // Grants this app's own package read and write access to the new uri before it is opened
        // for writing.
        context.grantUriPermission(
            context.packageName,
            destinationUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )

        val sourceFile: File = File(sourceFilePath)

        // Wraps the input in Sentry instrumentation. A missing or unreadable source file removes
        // the entry inserted above and is reported as an error.
        try {
            // Both streams are closed by use, the output before the source, and bytes move in
            // BUFFER_SIZE chunks.
            SentryFileInputStream
                .Factory
                .create(FileInputStream(sourceFile), sourceFile)
                .use { source: InputStream ->
                    contentResolver
                        .openOutputStream(destinationUri)!!
                        .use {
                            source.copyTo(it, BUFFER_SIZE)
                        }
                }
        } catch (exception: IOException) {
            contentResolver.delete(destinationUri, null, null)
            result.error(call.method, exception.message, null)
            return
        }

        result.success(Environment.DIRECTORY_DOWNLOADS)
    }

    override fun canSaveToDownloads(call: MethodCall, result: Result) {
        // MediaStore.Downloads first appears in API 29 (Q), so older devices are told false.
        result.success(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
    }

    override fun saveFileByUri(activity: Activity, call: MethodCall, result: Result) {
        val sourceFilePath: String? = call.argument("sourceFilePath")

        if (sourceFilePath.isNullOrBlank()) {
            result.error(call.method, "File path is empty", null)
            return
        }

        val destinationFileUri: String? = call.argument("destinationFileUri")

        if (destinationFileUri.isNullOrBlank()) {
            result.error(call.method, "File Uri is empty", null)
            return
        }

        val context: Context = activity.applicationContext
        val contentResolver = context.contentResolver

        try {
            val sourceFile: File = File(sourceFilePath)
            val destinationUri: Uri = Uri.parse(destinationFileUri)

            // Persisting the grant keeps access to the picked uri after the app restarts.
            contentResolver.takePersistableUriPermission(
                destinationUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )

            contentResolver.openFileDescriptor(destinationUri, "w")?.use {
                val fileDescriptor = it.fileDescriptor
                SentryFileOutputStream.Factory.create(FileOutputStream(fileDescriptor), fileDescriptor).use { destinationStream ->
                    destinationStream.write(sourceFile.readBytes())
                }
            }

            // Reports the containing folder's name, or null when the uri has no resolvable path.
            result.success(resolvePath(context, destinationUri))
        } catch (exception: FileNotFoundException) {
            result.error(call.method, exception.message, null)
        } catch (exception: IOException) {
            result.error(call.method, exception.message, null)
        }
    }
}
