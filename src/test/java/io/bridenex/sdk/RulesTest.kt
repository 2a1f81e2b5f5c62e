/*
 * Checks the SDK's guard rules against the local MediaServer: each test puts a Bridenex instance
 * into some state and asserts which calls throw, matching the message by substring through
 * refused. The order of calls inside a test is what sets that state. createSession moves
 * NULL_STATE to SESSION_STATE, and joinRoom moves it to ACTIVE_STATE. Private SDK fields are read
 * by reflection through the base class's field helper. The server's clients and rooms maps confirm
 * what did or did not reach it. Tests that depend on callbacks pump the main looper through
 * eventually.
 */
package io.bridenex.sdk

import android.Manifest
import io.bridenex.sdk.itypes.EVENT_CMD
import io.bridenex.sdk.itypes.TSessionDescription
import io.bridenex.sdk.itypes.fromSdp
import io.bridenex.sdk.itypes.toSdp
import io.bridenex.sdk.types.EventMessage
import io.bridenex.sdk.types.OmniEvent
import io.bridenex.sdk.types.PublicTypes.CALL_TYPE
import io.bridenex.sdk.types.PublicTypes.VIDEOROOM_TYPE
import io.bridenex.sdk.webrtc.ClientSubscribe
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.SessionDescription

/** The rules and error paths that the features rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : SdkTestBase() {
    /**
     * Any Exception subtype passes. The actual message is also the assertion text, so a mismatch
     * reports the real reason in the test output.
     */
    private fun refused(message: String, call: suspend () -> Unit) {
        val error = assertThrows(Exception::class.java) { runBlocking { call() } }
        assertTrue(error.message, error.message!!.contains(message))
    }

    /**
     * The private state is compared by its toString text, so the assertions name states as strings
     * such as "SESSION_STATE".
     */
    private fun Bridenex.state() = field<Any>("state").toString()

    @Test
    fun callsInTheWrongStateThrow() {
        val sdk = sdk()
        // Before createSession the instance is in NULL_STATE, so both calls fail on state alone.
        refused("state = NULL_STATE") { sdk.sessionList(null) }
        refused("state = NULL_STATE") { sdk.sendMessage("hi") }
        runBlocking { sdk.createSession("alice") }
        refused("Already session created") { sdk.createSession("alice") }
        refused("state = SESSION_STATE") { sdk.publish(view()) }
        refused("state = SESSION_STATE") { sdk.partiList(null, null) }
        // An audioroom is chosen so that, once joined, publish and subscribe fail on the room type
        // rather than on the state.
        val room = runBlocking { sdk.createRoom(VIDEOROOM_TYPE.audioroom, null, null, null, null).roomId }
        runBlocking { sdk.joinRoom(room, null, null) }
        refused("state = ACTIVE_STATE") { sdk.createRoom(VIDEOROOM_TYPE.audioroom, null, null, null, null) }
        refused("state = ACTIVE_STATE") { sdk.offerCall(CALL_TYPE.audiocall, "bob", null, null) }
        refused("Not supported by the joined room type") { sdk.publish(view()) }
        refused("Not supported by the joined room type") { sdk.subscribe("bob", view()) }
    }

    @Test
    fun tooLongValuesAreRefusedBeforeTheServer() {
        val sdk = user("alice")
        // The room's secret has six characters. The join below sends seven, and that is refused on
        // the SDK side, so the server never records a room for alice.
        val room = runBlocking { sdk.createRoom(VIDEOROOM_TYPE.audioroom, null, "123456", null, null).roomId }
        refused("Too long secret") { sdk.joinRoom(room, "1234567", null) }
        assertNull(session("alice").roomId)
        // A fresh instance is needed because this one already holds a session and would fail with
        // "Already session created" instead.
        refused("Too long user id") { sdk().createSession("u".repeat(65)) }
    }

    @Test
    fun wrongSecretIsRefusedByTheServer() {
        val sdk = user("alice")
        val room = runBlocking { sdk.createRoom(VIDEOROOM_TYPE.audioroom, null, "123456", null, null).roomId }
        // The six-character secret passes the length check and reaches the server's secret
        // comparison. The failed join leaves the state at SESSION_STATE.
        refused("Invalid secret") { sdk.joinRoom(room, "654321", null) }
        assertEquals("SESSION_STATE", sdk.state())
    }

    @Test
    fun refusedWhisperThrowsAndTheSessionGoesOn() {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        val bob = joiner("bob")
        // The server's whisper search finds no member "nobody" and replies with a failure, yet the
        // same socket keeps working for the broadcast that follows.
        refused("Not found target") { bob.sendWhisper("hi", "nobody") }
        runBlocking { bob.sendMessage("hello") }
        eventually { alice.heard.last<EventMessage>(OmniEvent.MESSAGE_EVENT)?.message == "hello" }
    }

    @Test
    fun missingGrantsAreRefused() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val sdk = sdk()
        // The grant check fails before any socket opens: the server has no client and ws stays
        // null.
        refused("RECORD_AUDIO") { sdk.createSession("alice") }
        assertTrue(server.clients.isEmpty())
        assertNull(sdk.ws)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // Joining a videoroom needs no camera grant. Only publish asks for it, and its refusal
        // leaves the state at ACTIVE_STATE.
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        refused("CAMERA") { alice.publish(view()) }
        assertEquals("ACTIVE_STATE", alice.state())
    }

    @Test
    fun refusedCreateSessionCanBeRetried() {
        // A wrong key makes the server reply "Invalid service id or key".
        val sdk = sdk("wrong")
        refused("Invalid service id or key") { sdk.createSession("alice") }
        // After the refusal the socket is cleared and the state goes back to NULL_STATE. So the
        // second attempt reaches the server again rather than failing as "Already session
        // created".
        assertNull(sdk.ws)
        assertEquals("NULL_STATE", sdk.state())
        refused("Invalid service id or key") { sdk.createSession("alice") }
    }

    @Test
    fun subscribeChecksTheCapThenDuplicates() {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        val bobSession = publishingBob()
        runBlocking { alice.subscribe(bobSession, view()) }
        refused("already exist subscribe") { alice.subscribe(bobSession, view()) }
        val subscribers = alice.field<MutableMap<String, ClientSubscribe>>("subscribers")
        // Thirty-one copies of bob's entry raise the map to 32 entries. With that many,
        // subscribing to an id that is not yet present is refused on the cap.
        repeat(31) { subscribers["other$it"] = subscribers[bobSession]!! }
        refused("subscribes exceeded") { alice.subscribe("new", view()) }
    }

    @Test
    fun unsubscribingAnUnknownSessionThrows() {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        refused("not found subscribe") { alice.unsubscribe("nobody") }
    }

    @Test
    fun recordingStartsOnceAndStopsOnlyWhenStarted() {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        // Stopping before any start is refused, and a second start is refused while one is
        // running.
        refused("not started recording") { alice.recordingStop() }
        runBlocking { alice.recordingStart() }
        refused("Already started recording") { alice.recordingStart() }
    }

    @Test
    fun recordingCanStartAgainAfterLeaveAndANewSession() {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        val room = session("alice").roomId!!
        runBlocking { alice.recordingStart() }
        alice.leave()
        // The session field is cleared only after the leave is handled through the main looper, so
        // the test waits for it.
        eventually { alice.session == null }
        runBlocking {
            alice.createSession("alice")
            alice.joinRoom(room, null, null)
        }
        // A new start is accepted after the leave and the new session, which shows the started
        // flag does not carry over. The server's room flag confirms that the request reached it.
        runBlocking { alice.recordingStart() }
        assertTrue(server.rooms[room]!!.recording)
    }

    @Test
    fun answerCallNeedsARinging() {
        val bob = user("bob")
        // Bob has received no WS_RINGING_NOTI, so there is nothing to answer.
        refused("no call request") { bob.answerCall(null, null) }
    }

    @Test
    fun eachEventCmdMapsToItsEvent() {
        val expected = mapOf(
            EVENT_CMD.WS_LEAVE_NOTI to OmniEvent.LEAVE_EVENT,
            EVENT_CMD.WS_KICKOUT_NOTI to OmniEvent.KICKOUT_EVENT,
            EVENT_CMD.WS_BROADCAST_NOTI to OmniEvent.BROADCASTING_EVENT,
            EVENT_CMD.WS_RINGBACK_NOTI to OmniEvent.RINGBACK_EVENT,
            EVENT_CMD.WS_RINGING_NOTI to OmniEvent.RINGING_EVENT,
            EVENT_CMD.WS_CALL_CONNECTED_NOTI to OmniEvent.CONNECTED_EVENT,
            EVENT_CMD.WS_SCREEN_SHARE_NOTI to OmniEvent.SCREEN_SHARE_EVENT,
            EVENT_CMD.WS_SCREEN_UNSHARE_NOTI to OmniEvent.SCREEN_UNSHARE_EVENT,
            EVENT_CMD.WS_MUTE_NOTI to OmniEvent.MUTE_EVENT,
            EVENT_CMD.WS_UNMUTE_NOTI to OmniEvent.UNMUTE_EVENT,
            EVENT_CMD.WS_MESSAGE_NOTI to OmniEvent.MESSAGE_EVENT,
        )
        val sdk = sdk()
        // associateWith runs over every EVENT_CMD entry. Any entry missing from expected, or
        // mapped to another event, breaks the map equality.
        assertEquals(expected, EVENT_CMD.entries.associateWith { sdk.makeOmniEvent(it) })
    }

    @Test
    fun sdpConvertsBothWays() {
        val offer = toSdp(TSessionDescription("offer", "v=0"))
        assertEquals(SessionDescription.Type.OFFER, offer.type)
        assertEquals(TSessionDescription("offer", "v=0"), fromSdp(offer))
        assertEquals(TSessionDescription("answer", "v=1"), fromSdp(toSdp(TSessionDescription("answer", "v=1"))))
        // toSdp gives a null type for "rollback", so only offer and answer round-trip.
        assertNull(toSdp(TSessionDescription("rollback", "v=0")).type)
    }
}
