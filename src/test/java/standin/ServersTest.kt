package standin

import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The two loopback servers, driven by the served Drive client and plain HTTP. */
class ServersTest {
    private fun drive(server: DriveServer, token: String) =
        Drive.Builder(NetHttpTransport(), GsonFactory()) { it.headers.authorization = "Bearer $token" }
            .setRootUrl(server.rootUrl())
            .setApplicationName("test")
            .build()

    /** The client uploads resumable, as the app does; direct = one multipart request. */
    private fun upload(drive: Drive, text: String, direct: Boolean = false): String {
        val meta = File().setName("config.json").setParents(listOf("appDataFolder"))
        val create = drive.files().create(meta, ByteArrayContent.fromString("application/json", text))
        create.mediaHttpUploader.isDirectUploadEnabled = direct
        return create.setFields("id").execute().id
    }

    private fun listConfig(drive: Drive, spaces: String = "appDataFolder") = drive.files().list()
        .setQ("mimeType = 'application/json' and name ='config.json'")
        .setSpaces(spaces)
        .setPageSize(10)
        .execute().files

    @Test
    fun driveUploadsListsAndDownloadsPerToken() {
        DriveServer.start(0).use { server ->
            val drive = drive(server, "a")
            val first = upload(drive, "{\"n\":1}")
            val second = upload(drive, "{\"n\":2}", direct = true)
            val files = listConfig(drive)
            assertEquals(listOf(second, first), files.map { it.id })
            assertEquals("config.json", files[0].name)
            val text = drive.files().get(second).executeMediaAsInputStream().use { it.readBytes().decodeToString() }
            assertEquals("{\"n\":2}", text)
            assertTrue(listConfig(drive, "drive").isEmpty())
            assertTrue(listConfig(drive(server, "b")).isEmpty())
            assertEquals(1, drive.files().list().setSpaces("appDataFolder").setPageSize(1).execute().files.size)
        }
    }

    @Test
    fun adsStateServesItsState() {
        AdsStateServer.start(0, 200, 0).use { server ->
            for (path in listOf("adsStickyNotes", "adsStickyNotes/getState")) {
                val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
                assertEquals(200, c.responseCode)
                assertEquals("{\"message\":200,\"stateAds\":0}", c.inputStream.use { it.readBytes().decodeToString() })
            }
        }
    }
}
