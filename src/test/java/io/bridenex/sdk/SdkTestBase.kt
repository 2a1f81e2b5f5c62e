/*
 * Prepares each Robolectric test and builds SDK instances for it. Before each test a MediaServer
 * opens on a local port, and its address goes into the bridenex.server system property. The audio
 * and camera grants are given, and two cameras are registered with the shadow CameraManager: "0"
 * facing back and "1" facing front. sdk() pairs every Bridenex it builds with a recording Listener
 * in listeners, which lets heard find that instance's events. user, joiner and publishingBob block
 * until createSession, joinRoom and publish finish in that order. eventually and field let tests
 * wait for main-thread callbacks and read private fields.
 */
package io.bridenex.sdk

import android.Manifest
import android.app.Application
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import io.bridenex.sdk.stub.MediaServer
import io.bridenex.sdk.types.OmniEvent
import io.bridenex.sdk.types.PublicTypes.VIDEOROOM_TYPE
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.webrtc.SurfaceViewRenderer

/** Starts the stand-in server for each test and builds SDK instances against it. */
abstract class SdkTestBase {
    /**
     * Events go to a copy-on-write list and closed is volatile, so the test thread sees what the
     * callback thread wrote.
     */
    class Listener : OmniEventListener {
        val events = CopyOnWriteArrayList<Pair<OmniEvent, Any>>()
        @Volatile var closed = false
        override fun onEvent(eventName: OmniEvent, message: Any) { events.add(eventName to message) }
        override fun onClose() { closed = true }
        /**
         * Returns the newest event of that kind, or null if none. The cast is unchecked, so a
         * wrong T fails only where the value is used.
         */
        fun <T> last(event: OmniEvent): T? = events.lastOrNull { it.first == event }?.second as T?
    }

    protected lateinit var server: MediaServer
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val listeners = mutableMapOf<Bridenex, Listener>()

    @Before
    fun startServer() {
        server = MediaServer("service", "key")
        System.setProperty("bridenex.server", server.open())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val cameras = app.getSystemService(CameraManager::class.java)
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            shadowOf(cameras).addCamera(id, characteristics)
        }
    }

    @After
    fun stopServer() {
        server.close()
    }

    protected fun sdk(key: String = "key"): Bridenex {
        val sdk = Bridenex("service", key, app)
        listeners[sdk] = Listener().also { sdk.setOnEventListener(it) }
        return sdk
    }

    /**
     * The !! throws for any instance that sdk() did not build.
     */
    protected val Bridenex.heard: Listener get() = listeners[this]!!

    /** A session of a new user, in a new room of that type when one is given. */
    protected fun user(id: String, roomType: VIDEOROOM_TYPE? = null): Bridenex = runBlocking {
        val sdk = sdk()
        sdk.createSession(id)
        // The creator joins its own new room, using its id as its user name.
        if (roomType != null) sdk.joinRoom(sdk.createRoom(roomType, "subject", null, null, null).roomId, null, id)
        sdk
    }

    /** A session of a new user, joined to the room that `member` is in. */
    protected fun joiner(id: String, member: String = "alice"): Bridenex = runBlocking {
        val sdk = sdk()
        sdk.createSession(id)
        // session() throws if no client has that user id. The !! fails if that member is in no
        // room.
        sdk.joinRoom(session(member).roomId!!, null, id)
        sdk
    }

    /** Bob, joined to alice's room, publishing his camera: returns his session id. */
    protected fun publishingBob(): String = runBlocking { joiner("bob").publish(view()).session }

    protected fun view() = SurfaceViewRenderer(app)

    protected fun session(userId: String) = server.clients.values.first { it.userId == userId }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    protected fun eventually(condition: () -> Boolean) {
        // At most 100 rounds of idling plus a 50 ms sleep, about five seconds in total, before the
        // test fails.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        fail("condition not reached")
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T> Any.field(name: String): T {
        var type: Class<*>? = javaClass
        // The search climbs through the superclasses, so fields declared in a parent class are
        // found too. NoSuchFieldException is thrown only when the whole chain lacks the field.
        while (type != null) {
            try {
                return type.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
            } catch (e: NoSuchFieldException) {
                type = type.superclass
            }
        }
        throw NoSuchFieldException(name)
    }
}
