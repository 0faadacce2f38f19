/*
 * Tests FileManagerPlugin on the "system_file_manager" channel in three ways: saving into the
 * MediaStore Downloads collection, picking a destination with the create-document picker, and
 * writing to a picked document uri. The ExternalStorageProvider registered by the engine turns
 * that uri into a file under external storage. Each test writes report.txt into the activity's
 * files directory as the source. Replies are compared as the text the engine builds, with the
 * method name as the error code.
 */
package filemanager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import host.StandInEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagerPluginTest {
    private val engine = StandInEngine(FileManagerPlugin())
    /**
     * Uses engine, which is set up first because property initializers run in the order they are
     * declared.
     */
    private val source = File(engine.activity.filesDir, "report.txt").apply { writeText("quarterly figures") }
    /**
     * Once percent-decoded, the document id is primary:Download/report.txt, which the provider
     * opens as Download/report.txt under external storage.
     */
    private val documentUri = "content://com.android.externalstorage.documents/document/primary%3ADownload%2Freport.txt"

    private fun call(method: String, arguments: Any? = null) = engine.call("system_file_manager", method, arguments)

    /** The bytes of each Downloads entry of that name. */
    private fun downloads(name: String): List<String> {
        // Matches rows by exact DISPLAY_NAME and reads each one's content, so a duplicate save
        // would show up as two entries.
        val resolver = engine.activity.contentResolver
        val columns = arrayOf(MediaStore.Downloads._ID)
        val selection = "${MediaStore.Downloads.DISPLAY_NAME} = ?"
        return resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, columns, selection, arrayOf(name), null)!!.use {
            // The sequence ends at the first null, which comes when moveToNext returns false.
            // toList runs inside use, so the cursor is read before it closes.
            generateSequence { if (it.moveToNext()) it.getLong(0) else null }.map { id ->
                val uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id.toString())
                // decodeToString reads the bytes as UTF-8.
                resolver.openInputStream(uri)!!.use { stream -> stream.readBytes().decodeToString() }
            }.toList()
        }
    }

    @Test
    fun canSaveToDownloads() {
        // Needs no arguments and replies true.
        assertEquals("success true", call("canSaveFileToDownloadsDirectory"))
    }

    @Test
    fun savesAFileToDownloadsOnce() {
        val arguments = mapOf("sourceFileName" to "report.txt", "sourceFilePath" to source.path)
        assertEquals("success Download", call("saveFileToDownloadsDirectory", arguments))
        assertEquals(listOf("quarterly figures"), downloads("report.txt"))

        // After the source changes, saving again under the same name still replies "Download" but
        // keeps the single original entry, neither replaced nor duplicated.
        source.writeText("revised figures")
        assertEquals("success Download", call("saveFileToDownloadsDirectory", arguments))
        assertEquals(listOf("quarterly figures"), downloads("report.txt"))

        // "port.txt" is the end of "report.txt", so this shows the check for an existing entry
        // does not match a partial name; the new name gets its own entry holding the revised text.
        val partOfThatName = mapOf("sourceFileName" to "port.txt", "sourceFilePath" to source.path)
        assertEquals("success Download", call("saveFileToDownloadsDirectory", partOfThatName))
        assertEquals(listOf("revised figures"), downloads("port.txt"))
    }

    @Test
    fun refusesAnEmptyNameOrPathForDownloads() {
        // An empty name and an absent sourceFilePath key are both refused, with "empty" messages.
        assertEquals(
            "error saveFileToDownloadsDirectory File name is empty null",
            call("saveFileToDownloadsDirectory", mapOf("sourceFileName" to "", "sourceFilePath" to source.path)),
        )
        assertEquals(
            "error saveFileToDownloadsDirectory File path is empty null",
            call("saveFileToDownloadsDirectory", mapOf("sourceFileName" to "report.txt")),
        )
    }

    @Test
    fun answersTheDestinationThatThePickerReturns() {
        val replies = mutableListOf<String>()
        // The call stays unanswered until the picker returns; it starts exactly one
        // ACTION_CREATE_DOCUMENT intent, titled with the source name.
        engine.send("system_file_manager", "selectDestination", mapOf("sourceFileName" to "report.txt")) { replies += it }
        val picker = engine.startedActivities().single()
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.action)
        assertEquals("report.txt", picker.getStringExtra(Intent.EXTRA_TITLE))
        // The picked uri comes back as the reply, in its string form.
        engine.answerActivityResult(Uri.parse(documentUri))
        assertEquals(listOf("success $documentUri"), replies)
    }

    @Test
    fun reportsAPickerResultWithoutAUri() {
        val replies = mutableListOf<String>()
        engine.send("system_file_manager", "selectDestination", mapOf("sourceFileName" to "report.txt")) { replies += it }
        // An OK result without a uri, and a cancelled result that does carry one, both reply
        // "Destination is not selected".
        engine.answerActivityResult(null)
        engine.send("system_file_manager", "selectDestination", mapOf("sourceFileName" to "report.txt")) { replies += it }
        engine.answerActivityResult(Uri.parse(documentUri), Activity.RESULT_CANCELED)
        val notSelected = "error selectDestination Destination is not selected null"
        assertEquals(listOf(notSelected, notSelected), replies)
    }

    @Test
    fun savesAFileToThePickedUri() {
        val arguments = mapOf("sourceFilePath" to source.path, "destinationFileUri" to documentUri)
        // The write goes through the content resolver to the provider, which creates the Download
        // directory and the file under external storage.
        assertEquals("success Download", call("saveFileByUri", arguments))
        val saved = File(Environment.getExternalStorageDirectory(), "Download/report.txt")
        assertEquals("quarterly figures", saved.readText())
    }

    @Test
    fun refusesAnEmptyPathOrUriOrAMissingSource() {
        assertEquals(
            "error saveFileByUri File path is empty null",
            call("saveFileByUri", mapOf("sourceFilePath" to "", "destinationFileUri" to documentUri)),
        )
        assertEquals(
            "error saveFileByUri File Uri is empty null",
            call("saveFileByUri", mapOf("sourceFilePath" to source.path)),
        )
        // Only the error prefix is pinned for a source that does not exist; the message is left
        // open.
        val missing = File(engine.activity.filesDir, "missing.txt").path
        val reply = call("saveFileByUri", mapOf("sourceFilePath" to missing, "destinationFileUri" to documentUri))!!
        assertTrue(reply, reply.startsWith("error saveFileByUri "))
    }

    @Test
    fun leavesUnknownCallsUnimplemented() {
        // An unknown method replies notImplemented.
        assertEquals("notImplemented", call("deleteFile"))
    }

    @Test
    fun refusesCallsAfterTheActivityDetaches() {
        // After detaching, even the argument-free call is refused with "Activity is not attached".
        engine.detachActivity()
        assertEquals("error canSaveFileToDownloadsDirectory Activity is not attached null", call("canSaveFileToDownloadsDirectory"))
    }
}
