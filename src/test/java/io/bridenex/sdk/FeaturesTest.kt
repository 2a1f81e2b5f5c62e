/*
 * Each test drives one public SDK feature through Bridenex, as an app would. It then checks both
 * sides: what the SDK returned or keeps in its members, read by name through field, and what the
 * test server recorded in its clients and rooms maps. Results of awaited requests are asserted
 * directly. Effects that arrive later over the socket, data channel or renderer are wrapped in
 * eventually.
 */
package io.bridenex.sdk

import android.media.AudioManager
import io.bridenex.sdk.types.EventBroadcast
import io.bridenex.sdk.types.EventKickOut
import io.bridenex.sdk.types.EventLeave
import io.bridenex.sdk.types.EventMessage
import io.bridenex.sdk.types.EventMute
import io.bridenex.sdk.types.EventRingBack
import io.bridenex.sdk.types.EventScreenShare
import io.bridenex.sdk.types.OmniEvent
import io.bridenex.sdk.types.PublicTypes.CALL_TYPE
import io.bridenex.sdk.types.PublicTypes.MESSAGE_ACTION
import io.bridenex.sdk.types.PublicTypes.MIC_TYPE
import io.bridenex.sdk.types.PublicTypes.SESSION_STATE
import io.bridenex.sdk.types.PublicTypes.TRACK_TYPE
import io.bridenex.sdk.types.PublicTypes.VIDEOROOM_TYPE
import io.bridenex.sdk.webrtc.ClientSubscribe
import java.nio.ByteBuffer
import java.util.Date
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.DataChannel
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoTrack
import org.webrtc.audio.JavaAudioDeviceModule

/** One test for each feature of the SDK, through Bridenex as an app calls it. */
@RunWith(RobolectricTestRunner::class)
class FeaturesTest : SdkTestBase() {
    /**
     * Reads the named client member (audioClient or publishClient) and then its pc, so tests can
     * inspect that client's PeerConnection.
     */
    private fun Bridenex.pc(client: String): PeerConnection = field<Any>(client).field("pc")
    /**
     * The factory is held as a Lazy. Reading value creates it if it has not been created yet.
     */
    private fun Any.factory(): PeerConnectionFactory = field<Lazy<PeerConnectionFactory>>("factory").value

    @Test
    fun sdkInitMakesOneInstance() {
        // getInstance throws before sdkInit, and a second sdkInit throws too, so there is one
        // shared instance per process.
        assertThrows(Exception::class.java) { Bridenex.getInstance() }
        Bridenex.sdkInit("service", "key", app)
        assertSame(Bridenex.getInstance(), Bridenex.getInstance())
        assertThrows(Exception::class.java) { Bridenex.sdkInit("service", "key", app) }
    }

    @Test
    fun createSessionKeepsTheServersIds() = runBlocking<Unit> {
        val sdk = sdk()
        val result = sdk.createSession("alice")
        assertEquals("alice", result.userId)
        // The server keys its clients by session id, and stores the userId sent with
        // create-session.
        assertEquals("alice", server.clients[result.session]!!.userId)
        assertEquals(result.session, sdk.session)
        // The TURN credentials come from the create-session reply and must not be empty.
        assertTrue(sdk.turnId!!.isNotEmpty() && sdk.turnSecret!!.isNotEmpty())
        assertNotNull(sdk.field<Any?>("audioClient"))
        assertNotNull(sdk.field<Any?>("publishClient"))
    }

    @Test
    fun sessionListShowsIdleAndBusy() = runBlocking<Unit> {
        // A user that joined a room is reported busy, and one with only a session is reported
        // idle.
        user("alice", VIDEOROOM_TYPE.videoroom)
        val list = user("bob").sessionList(null).list.associate { it.userId to it.state }
        assertEquals(mapOf("alice" to SESSION_STATE.busy, "bob" to SESSION_STATE.idle), list)
    }

    @Test
    fun sipNumberIsBoundToTheRoom() = runBlocking<Unit> {
        val owner = user("alice")
        val room = owner.createRoom(VIDEOROOM_TYPE.sipcall, "sip", null, null, null).roomId
        val number = owner.makeSipNumber(null, room)
        assertEquals(room, number.roomId)
        // The server hands out a six-digit number bound to the room given.
        assertTrue(number.callNumber.matches(Regex("[0-9]{6}")))
        val caller = user("bob")
        // Offering a sipcall to that number puts the caller into the bound room.
        caller.offerCall(CALL_TYPE.sipcall, number.callNumber, null, null)
        assertEquals(room, session("bob").roomId)
    }

    @Test
    fun createRoomSendsDatesAsEpochSeconds() = runBlocking<Unit> {
        // Worked numbers: 1_700_000_000_000 ms becomes 1_700_000_000 s, and 1_700_003_600_000 ms
        // becomes 1_700_003_600 s, 3600 seconds later.
        val result = user("alice").createRoom(VIDEOROOM_TYPE.webinar, "talk", "123", Date(1_700_000_000_000), Date(1_700_003_600_000))
        val room = server.rooms[result.roomId]!!
        assertEquals(listOf("webinar", "talk", "123"), listOf(room.type, room.subject, room.secret))
        assertEquals(listOf(1_700_000_000, 1_700_003_600), listOf(room.start, room.end))
    }

    @Test
    fun destroyRoomRemovesIt() = runBlocking<Unit> {
        val sdk = user("alice")
        val room = sdk.createRoom(VIDEOROOM_TYPE.audioroom, null, null, null, null).roomId
        assertEquals(room, sdk.destroyRoom(room).roomId)
        assertEquals(0, sdk.roomList(null, null).count)
    }

    @Test
    fun roomListFiltersByType() = runBlocking<Unit> {
        val sdk = user("alice")
        val video = sdk.createRoom(VIDEOROOM_TYPE.videoroom, "v", "1", null, null).roomId
        sdk.createRoom(VIDEOROOM_TYPE.audioroom, "a", null, null, null)
        // Only the videoroom matches the filter. Its secret shows as a boolean flag, true because
        // the room was created with one.
        val list = sdk.roomList(VIDEOROOM_TYPE.videoroom, 1)
        assertEquals(listOf(video), list.list.map { it.roomId })
        assertTrue(list.list[0].secret)
        assertEquals(2, sdk.roomList(null, null).count)
    }

    @Test
    fun joinRoomPublishesAudio() = runBlocking<Unit> {
        val sdk = user("alice")
        val room = sdk.createRoom(VIDEOROOM_TYPE.videoroom, "s", null, null, null).roomId
        val joined = sdk.joinRoom(room, null, "Alice")
        assertEquals(room, joined.roomId)
        assertEquals(room, session("alice").roomId)
        // An answer as the remote description shows that the SDK offered audio on join and the
        // server answered.
        assertEquals("answer", sdk.pc("audioClient").remoteDescription.type.name.lowercase())
        assertEquals("ACTIVE_STATE", sdk.field<Any>("state").toString())
    }

    @Test
    fun partiListNamesTheMembers() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        joiner("bob")
        // A null roomId lists the caller's own room, and the caller is in the list.
        assertEquals(setOf("alice", "bob"), alice.partiList(null, null).list.map { it.userId }.toSet())
    }

    @Test
    fun publishListNamesVideoPublishers() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        publishingBob()
        // Alice joined but publishes no video, so only bob is listed.
        assertEquals(listOf("bob"), alice.publishList(null, null).list.map { it.userId })
    }

    @Test
    fun screenListNamesSharers() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        joiner("bob")
        // The server sets the flag itself. It shows up both in screenList and as a
        // SCREEN_SHARE_EVENT to the other member.
        server.setScreenShare(session("bob").session, true)
        assertEquals(listOf("bob"), alice.screenList(null).list.map { it.userId })
        eventually { alice.heard.last<EventScreenShare>(OmniEvent.SCREEN_SHARE_EVENT)?.userId == "bob" }
    }

    @Test
    fun publishSendsTheCamera() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        val bob = joiner("bob")
        val local = view()
        bob.publish(local)
        assertTrue(session("bob").video)
        // Publishing moves the SDK from ACTIVE_STATE, as set by join, to CONNECT_STATE.
        assertEquals("CONNECT_STATE", bob.field<Any>("state").toString())
        eventually { local.isInitialized && local.tracks.size == 1 }
        eventually { alice.heard.last<EventBroadcast>(OmniEvent.BROADCASTING_EVENT)?.userId == "bob" }

        // The objects are taken before leave, which the last assertions need, so they can be
        // checked for release afterwards.
        val client = bob.field<Any>("publishClient")
        val pc = client.field<PeerConnection>("pc")
        val track = client.field<VideoTrack>("localVideoTrack")
        val helper = client.field<SurfaceTextureHelper>("surfaceTextureHelper")
        val factory = client.factory()
        bob.leave()
        eventually { pc.isDisposed && track.isDisposed && helper.isDisposed && factory.isDisposed }
        // Leave must also release the audio device module held by the publish factory.
        assertTrue(factory.field<JavaAudioDeviceModule>("audioDeviceModule").isReleased)
    }

    @Test
    fun subscribeSinksTheRemoteVideoAndBindMovesIt() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        val bobSession = publishingBob()
        val remote = view()
        assertEquals(bobSession, alice.subscribe(bobSession, remote).publisherSession)
        // The server keeps the subscriber's SDP, and it must offer video.
        assertTrue(session("alice").subscribes[bobSession]!!.contains("m=video"))
        eventually { remote.isInitialized && remote.tracks.size == 1 }
        val other = view()
        alice.bind(bobSession, other)
        // bind moves the same tracks to the new view and releases the old one.
        eventually { other.tracks == remote.tracks && !remote.isInitialized }
    }

    @Test
    fun unsubscribeFreesTheSlot() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        val bobSession = publishingBob()
        alice.subscribe(bobSession, view())
        // subscribers is keyed by the publisher's session.
        val client = alice.field<Map<String, ClientSubscribe>>("subscribers")[bobSession]!!
        val pc = client.field<PeerConnection>("pc")
        val factory = client.factory()
        alice.unsubscribe(bobSession)
        // Asserted without eventually, so unsubscribe must close and dispose before it returns.
        // Subscribing again afterwards must succeed.
        assertTrue(pc.isClosed)
        assertTrue(pc.isDisposed && factory.isDisposed)
        assertTrue(session("alice").subscribes.isEmpty())
        alice.subscribe(bobSession, view())
    }

    @Test
    fun videoCallRingsAndPublishes() = runBlocking<Unit> {
        val bob = user("bob")
        val alice = user("alice")
        // The two views are the local preview and the remote view for the callee.
        alice.offerCall(CALL_TYPE.videocall, "bob", view(), view())
        eventually { bob.heard.last<EventRingBack>(OmniEvent.RINGING_EVENT) != null }
        val ringing = bob.heard.last<EventRingBack>(OmniEvent.RINGING_EVENT)!!
        assertEquals(listOf("alice", "bob", CALL_TYPE.videocall), listOf(ringing.caller, ringing.callee, ringing.callType))
        // The offer creates a room of type videocall for the caller, who then publishes video.
        assertEquals("videocall", server.rooms[session("alice").roomId]!!.type)
        assertTrue(session("alice").video)
        eventually { alice.heard.last<EventRingBack>(OmniEvent.RINGBACK_EVENT)?.callee == "bob" }
    }

    @Test
    fun answerCallJoinsTheCallRoom() = runBlocking<Unit> {
        val bob = user("bob")
        val alice = user("alice")
        alice.offerCall(CALL_TYPE.audiocall, "bob", null, null)
        eventually { bob.heard.events.any { it.first == OmniEvent.RINGING_EVENT } }
        // The two-argument answer takes the call from the last ring; the four-argument form at the
        // end names the type and caller itself.
        bob.answerCall(null, null)
        assertEquals(session("alice").roomId, session("bob").roomId)
        eventually { alice.heard.events.any { it.first == OmniEvent.CONNECTED_EVENT } }

        val dave = user("dave")
        user("carol").offerCall(CALL_TYPE.audiocall, "dave", null, null)
        dave.answerCall(CALL_TYPE.audiocall, "carol", null, null)
        assertEquals(session("carol").roomId, session("dave").roomId)
    }

    @Test
    fun videoCallShowsTheOtherSide() = runBlocking<Unit> {
        val bob = user("bob")
        val alice = user("alice")
        val aliceRemote = view()
        val bobRemote = view()
        alice.offerCall(CALL_TYPE.videocall, "bob", view(), aliceRemote)
        eventually { bob.heard.events.any { it.first == OmniEvent.RINGING_EVENT } }
        bob.answerCall(view(), bobRemote)
        eventually { aliceRemote.tracks.size == 1 && bobRemote.tracks.size == 1 }
        eventually { session("alice").subscribes.keys == setOf(session("bob").session) && session("bob").subscribes.size == 1 }
        val bobSession = session("bob").session
        // The server trickles one candidate into each subscription, so one remote candidate shows
        // the trickle arrived.
        eventually { alice.subscribers[bobSession]?.field<PeerConnection>("pc")?.remoteCandidates?.size == 1 }
        val subscription = alice.subscribers[bobSession]!!.field<PeerConnection>("pc")
        // subscription was taken before leave so its close can still be checked.
        alice.leave()
        bob.leave()
        eventually { !aliceRemote.isInitialized && !bobRemote.isInitialized && subscription.isClosed }
    }

    @Test
    fun muteTellsTheRoomAndDisablesTheCamera() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        val bob = joiner("bob")
        val local = view()
        bob.publish(local)
        eventually { local.tracks.size == 1 }
        bob.setMute(TRACK_TYPE.video)
        // The track is disabled before setMute returns, while the room hears MUTE_EVENT later.
        assertFalse(local.tracks[0].enabled())
        eventually { alice.heard.last<EventMute>(OmniEvent.MUTE_EVENT)?.track == TRACK_TYPE.video }
        bob.setUnmute(TRACK_TYPE.video)
        assertTrue(local.tracks[0].enabled())
        eventually { alice.heard.events.any { it.first == OmniEvent.UNMUTE_EVENT } }
    }

    @Test
    fun switchCameraMovesToTheOtherCamera() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        alice.publish(view())
        val capturer = alice.field<Any>("publishClient").field<Any>("videoCapturer")
        // The capturer starts on device name "1", and a switch moves it to "0".
        assertEquals("1", capturer.field<String>("deviceName"))
        alice.switchCameraDevice()
        assertEquals("0", capturer.field<String>("deviceName"))
    }

    /**
     * Not run in runBlocking: audio routing changes synchronously. The speakerphone is on after
     * joining a videoroom.
     */
    @Test
    fun setAudioDeviceRoutesTheSpeaker() {
        val sdk = user("alice", VIDEOROOM_TYPE.videoroom)
        val audio = app.getSystemService(AudioManager::class.java)!!
        assertTrue(audio.isSpeakerphoneOn)
        sdk.setAudioDevice(MIC_TYPE.defaultInEar)
        assertFalse(audio.isSpeakerphoneOn)
        sdk.setAudioDevice(MIC_TYPE.speaker)
        assertTrue(audio.isSpeakerphoneOn)
    }

    @Test
    fun messagesGoToTheRoomAndWhispersToTheTarget() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        val bob = joiner("bob")
        val carol = joiner("carol")
        bob.sendMessage("hello")
        eventually { listOf(alice, carol).all { it.heard.last<EventMessage>(OmniEvent.MESSAGE_EVENT)?.message == "hello" } }
        bob.sendWhisper("psst", "carol")
        eventually { carol.heard.last<EventMessage>(OmniEvent.MESSAGE_EVENT)?.action == MESSAGE_ACTION.whisper }
        bob.sendMessage("bye")
        eventually { alice.heard.last<EventMessage>(OmniEvent.MESSAGE_EVENT)?.message == "bye" }
        // The whisper to carol must never reach alice.
        assertTrue(alice.heard.events.none { (it.second as? EventMessage)?.action == MESSAGE_ACTION.whisper })
    }

    @Test
    fun messageListHasTheRoomsMessages() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        alice.sendMessage("one")
        alice.sendMessage("two")
        val list = alice.messageList()
        assertEquals(2, list.count)
        // Both messages come back, each attributed to the sender, alice.
        assertEquals(listOf("alice", "alice"), list.list.map { it.userId })
    }

    @Test
    fun leaveFreesAllAndAllowsANewSession() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        val bob = joiner("bob")
        val bobSession = session("bob").session
        bob.leave()
        eventually { bob.session == null && alice.heard.last<EventLeave>(OmniEvent.LEAVE_EVENT)?.session == bobSession }
        assertNull(server.clients[bobSession]?.roomId)
        // A voluntary leave must not report a close to the listener. The next create-session then
        // gets a new id.
        assertFalse(bob.heard.closed)
        assertNotEquals(bobSession, bob.createSession("bob").session)
    }

    @Test
    fun kickOutSendsTheTargetOut() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        val bob = joiner("bob")
        alice.kickOut("bob")
        // The kicked member learns the room type, and the server clears its room.
        eventually { bob.heard.last<EventKickOut>(OmniEvent.KICKOUT_EVENT)?.roomType == VIDEOROOM_TYPE.audioroom }
        assertNull(session("bob").roomId)
    }

    @Test
    fun recordingStartsAndStops() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        val room = server.rooms[session("alice").roomId]!!
        alice.recordingStart()
        // The request waits for its reply, so the server's flag is already set when it returns.
        assertTrue(room.recording)
        alice.recordingStop()
        assertFalse(room.recording)
    }

    @Test
    fun socketClosedByTheServerFreesAllThenCloses() {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        server.drop(alice.session!!)
        eventually { alice.heard.closed }
        assertNull(alice.session)
        assertNull(alice.field<Any?>("audioClient"))
    }

    @Test
    fun trickleGoesBothWays() = runBlocking<Unit> {
        val alice = user("alice", VIDEOROOM_TYPE.videoroom)
        val bobSession = publishingBob()
        alice.publish(view())
        alice.subscribe(bobSession, view())
        // The server records each trickle as JSON. Publisher candidates carry a JSON null
        // subscribe, whose content reads as "null".
        val sent = session("alice").trickles.map { it["track"]!!.jsonPrimitive.content to it["subscribe"]!!.jsonPrimitive.content }
        assertTrue(sent.containsAll(listOf("audio" to "null", "video" to "null", "video" to bobSession)))
        val subscriber = alice.field<Map<String, ClientSubscribe>>("subscribers")[bobSession]!!.field<PeerConnection>("pc")
        eventually { subscriber.remoteCandidates.size == 1 }
        assertEquals(1, alice.pc("audioClient").remoteCandidates.size)
        // The server answers each client with one candidate.
        assertEquals(1, alice.pc("publishClient").remoteCandidates.size)
    }

    @Test
    fun dataChannelRenegotiationAnswersWithTheCallIndex() {
        val alice = user("alice", VIDEOROOM_TYPE.audioroom)
        val channel = alice.pc("audioClient").dataChannels.single()
        // The offer carries the index as call_idx, and the answer at 797 must return it as
        // call_id.
        val offer = """{"cmd":"DCH_ADD_TRACK","call_idx":7,"jsep":{"type":"offer","sdp":"v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n"}}"""
        channel.receive(DataChannel.Buffer(ByteBuffer.wrap(offer.toByteArray()), false))
        eventually { channel.sent().size == 1 }
        val reply = Json.parseToJsonElement(Charsets.UTF_8.decode(channel.sent()[0].data).toString()).jsonObject
        assertEquals("DCH_ADD_TRACK_COMP", reply["cmd"]!!.jsonPrimitive.content)
        assertEquals(7, reply["call_id"]!!.jsonPrimitive.int)
        assertEquals("answer", reply["jsep"]!!.jsonObject["type"]!!.jsonPrimitive.content)
        // The sdp sent back equals the audio connection's local description, so the answer was
        // applied before it was sent.
        assertEquals(alice.pc("audioClient").localDescription.description, reply["jsep"]!!.jsonObject["sdp"]!!.jsonPrimitive.content)
    }

    @Test
    fun heartbeatIsAnswered() {
        val alice = user("alice")
        // The echoed beat must carry the SDK's own session id.
        eventually { session("alice").heartbeat != null }
        assertEquals(alice.session, session("alice").heartbeat!!["session"]!!.jsonPrimitive.content)
    }
}
