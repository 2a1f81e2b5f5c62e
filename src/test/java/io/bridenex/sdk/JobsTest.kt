package io.bridenex.sdk

import io.bridenex.sdk.types.PublicTypes.VIDEOROOM_TYPE
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JobsTest : SdkTestBase() {
    @Test
    fun createSessionKeepsTheServersIds() = runBlocking {
        val sdk = sdk()
        val result = sdk.createSession("alice")
        assertEquals("alice", result.userId)
        assertEquals(server.clients[result.session]!!.userId, "alice")
        assertEquals(result.session, sdk.session)
        assertTrue(sdk.turnId!!.isNotEmpty() && sdk.turnSecret!!.isNotEmpty())
    }

    @Test
    fun joinRoomPublishesAudio() = runBlocking {
        val sdk = user("alice")
        val room = sdk.createRoom(VIDEOROOM_TYPE.videoroom, "s", null, null, null).roomId
        val joined = sdk.joinRoom(room, null, "Alice")
        assertEquals(room, joined.roomId)
        assertEquals(room, session("alice").roomId)
        assertEquals("ACTIVE_STATE", sdk.field<Any>("state").toString())
    }
}
