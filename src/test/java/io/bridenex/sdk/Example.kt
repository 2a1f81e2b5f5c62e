/*
 * Runs a whole app session in one test. It starts an in-process MediaServer, points the SDK at it,
 * and joins two users to one audioroom. One user sends a room message that the other's listener
 * waits for, and the message list is read back. Both users then leave, and the run waits until
 * their sessions clear before shutting the server down.
 */
package io.bridenex.sdk

import android.Manifest
import io.bridenex.sdk.stub.MediaServer
import io.bridenex.sdk.types.EventMessage
import io.bridenex.sdk.types.OmniEvent
import io.bridenex.sdk.types.PublicTypes.MESSAGE_ACTION
import io.bridenex.sdk.types.PublicTypes.VIDEOROOM_TYPE
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The SDK as an app uses it, against the stand-in server: run with `mvn -B test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() = runBlocking {
        val server = MediaServer("example-service", "example-key")
        // Set before any SDK object exists, because the WebSocket manager reads this property once
        // when it is constructed.
        System.setProperty("bridenex.server", server.open())
        val app = RuntimeEnvironment.getApplication()
        // Robolectric starts with no runtime permissions granted, so RECORD_AUDIO is granted
        // before any audio work begins.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)

        val heardMessage = CountDownLatch(1)
        Bridenex.sdkInit("example-service", "example-key", app)
        val sdk = Bridenex.getInstance()
        sdk.setOnEventListener(object : OmniEventListener {
            override fun onEvent(eventName: OmniEvent, message: Any) {
                println("event: $eventName $message")
                // Only a room-wide send opens the latch; a whisper with the same text would not.
                if ((message as? EventMessage)?.action == MESSAGE_ACTION.send) heardMessage.countDown()
            }

            override fun onClose() {
                println("closed")
            }
        })

        println("session: " + sdk.createSession("alice"))
        val room = sdk.createRoom(VIDEOROOM_TYPE.audioroom, "Example room", null, null, null)
        println("room: $room")
        println("join: " + sdk.joinRoom(room.roomId, null, "Alice"))

        // Built directly rather than through getInstance, so it gets its own socket and session as
        // a second user in the same process.
        val bob = Bridenex("example-service", "example-key", app)
        println("second session: " + bob.createSession("bob"))
        println("second join: " + bob.joinRoom(room.roomId, null, "Bob"))
        bob.sendMessage("Hello from Bob")
        // The boolean from await is not checked, so after 10 seconds the run goes on whether or
        // not the message arrived.
        heardMessage.await(10, TimeUnit.SECONDS)

        println("messages: " + sdk.messageList())
        bob.leave()
        sdk.leave()
        // leave finishes asynchronously, so this polls every 50 ms until both session fields are
        // null. It has no timeout.
        while (sdk.session != null || bob.session != null) Thread.sleep(50)
        server.close()
    }
}
