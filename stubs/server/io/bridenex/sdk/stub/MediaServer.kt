/*
 * Stand-in for the media server's signaling side, for the runs and tests here (see README): the
 * real server can't be had. It listens on a free port of 127.0.0.1, accepts one service id and key,
 * keeps its state in memory, and answers each request from what its clients sent. Its JSON is
 * written by key, not with the SDK's classes. No media flows: SDPs and candidates are plain text.
 */
package io.bridenex.sdk.stub

import java.net.InetSocketAddress
import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.schedule
import kotlin.random.Random
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class MediaServer(private val serviceId: String, private val serviceKey: String) :
    WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    class Client(val conn: WebSocket, val session: String, val userId: String) {
        var roomId: String? = null
        var userName: String = userId
        var video = false
        var screen = false
        var heartbeat: JsonObject? = null
        val trickles = mutableListOf<JsonObject>()
        val subscribes = mutableMapOf<String, String>()
    }

    class Room(val id: String, val type: String, val subject: String, val secret: String?,
               val start: Int, val end: Int, val reg: Int) {
        var sip = false
        var recording = false
        val messages = mutableListOf<JsonObject>()
    }

    private class Call(val caller: Client, val callee: String, val type: String, var roomId: String? = null)

    private class Refused(reason: String) : Exception(reason)

    val clients = mutableMapOf<String, Client>()
    val rooms = mutableMapOf<String, Room>()
    private val sipNumbers = mutableMapOf<String, String?>()
    private val calls = mutableListOf<Call>()
    private val started = CountDownLatch(1)
    private val timer = Timer(true)
    private val pageSize = 10

    /** Starts listening and returns the ws:// address to give the SDK as bridenex.server. */
    fun open(): String {
        isReuseAddr = true
        start()
        started.await(10, TimeUnit.SECONDS)
        return "ws://127.0.0.1:$port"
    }

    fun close() {
        timer.cancel()
        stop(1000)
    }

    /** The SDK has no call to share a screen: this marks a member sharing or not and tells its room. */
    @Synchronized
    fun setScreenShare(session: String, sharing: Boolean) {
        val client = clients[session] ?: return
        client.screen = sharing
        val room = rooms[client.roomId] ?: return
        notify(others(client), noti(if (sharing) "WS_SCREEN_SHARE_NOTI" else "WS_SCREEN_UNSHARE_NOTI", client, room))
    }

    /** Closes a client's socket from the server's side. */
    fun drop(session: String) {
        clients[session]?.conn?.close()
    }

    override fun onStart() {
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}

    @Synchronized
    override fun onClose(conn: WebSocket, code: Int, reason: String, remote: Boolean) {
        val client = clients.values.firstOrNull { it.conn == conn } ?: return
        leave(client)
        clients.remove(client.session)
    }

    override fun onError(conn: WebSocket?, ex: Exception) {}

    @Synchronized
    override fun onMessage(conn: WebSocket, message: String) {
        val req = Json.parseToJsonElement(message).jsonObject
        val cmd = str(req, "cmd") ?: return
        val client = clients[str(req, "session")]
        try {
            if (cmd == "WS_CREATE_SESSION_REQ") return createSession(conn, req)
            if (client == null || client.conn != conn) throw Refused("Invalid session")
            handle(cmd, client, req)
        } catch (e: Refused) {
            conn.send(json("result" to "fail", "cmd" to cmd.replace("_REQ", "_RES"),
                "session" to str(req, "session"), "transaction" to str(req, "transaction"), "reason" to e.message).toString())
        }
    }

    private fun createSession(conn: WebSocket, req: JsonObject) {
        if (str(req, "service_id") != serviceId || str(req, "service_key") != serviceKey) {
            throw Refused("Invalid service id or key")
        }
        val client = Client(conn, newId("session"), str(req, "user_id") ?: newId("user"))
        clients[client.session] = client
        reply(client, req, "user_id" to client.userId, "turn_id" to newId("turn"), "turn_secret" to newId("secret"))
        if (req["heart_beat"]?.jsonPrimitive?.contentOrNull == "true") {
            send(client, json("cmd" to "WS_HEARTBEAT_REQ", "session" to client.session,
                "timestamp" to (System.currentTimeMillis() / 1000).toInt()))
        }
    }

    private fun handle(cmd: String, client: Client, req: JsonObject) {
        when (cmd) {
            "WS_HEARTBEAT_REQ" -> client.heartbeat = req
            "WS_TRICKLE_REQ" -> client.trickles.add(req)
            "WS_SESSION_LIST_REQ" -> {
                val list = clients.values.map {
                    json("state" to if (it.roomId != null) "busy" else "idle", "call_type" to callType(rooms[it.roomId]),
                        "user_id" to it.userId, "user_name" to it.userName)
                }
                val page = int(req, "page") ?: 1
                reply(client, req, "page" to page, "count" to list.size, "list" to page(list, page))
            }
            "WS_MAKE_SIP_NUMBER_REQ" -> {
                val roomId = str(req, "room_id")
                if (roomId != null) room(roomId).sip = true
                val number = str(req, "call_number") ?: (1..6).map { Random.nextInt(10) }.joinToString("")
                sipNumbers[number] = roomId
                reply(client, req, "call_number" to number, "room_id" to roomId)
            }
            "WS_CREATE_ROOM_REQ" -> {
                val room = Room(newId("room"), str(req, "room_type")!!, str(req, "subject") ?: "", str(req, "secret"),
                    int(req, "start_date") ?: 0, int(req, "end_date") ?: 0, (System.currentTimeMillis() / 1000).toInt())
                rooms[room.id] = room
                reply(client, req, "room_id" to room.id)
            }
            "WS_DESTROY_ROOM_REQ" -> {
                val room = room(str(req, "room_id"))
                rooms.remove(room.id)
                reply(client, req, "room_id" to room.id)
            }
            "WS_ROOM_LIST_REQ" -> {
                val type = str(req, "room_type") ?: "all"
                val list = rooms.values.filter { type == "all" || it.type == type }.map {
                    json("subject" to it.subject, "secret" to (it.secret != null), "room_type" to it.type,
                        "room_id" to it.id, "count" to members(it).size, "start_date" to it.start,
                        "end_date" to it.end, "reg_date" to it.reg, "sip_support" to it.sip)
                }
                val page = int(req, "page") ?: 1
                reply(client, req, "page" to page, "count" to list.size, "room_type" to type, "list" to page(list, page))
            }
            "WS_JOIN_ROOM_REQ" -> {
                val room = room(str(req, "room_id"))
                if (room.secret != null && room.secret != str(req, "secret")) throw Refused("Invalid secret")
                client.roomId = room.id
                client.userName = str(req, "user_name") ?: client.userId
                calls.firstOrNull { it.caller == client && it.roomId == null }?.roomId = room.id
                reply(client, req, "room_id" to room.id, "room_type" to room.type, "screen" to members(room).any { it.screen })
                notify(others(client), message(client, "join", null))
            }
            "WS_PARTI_LIST_REQ", "WS_PUBLISH_LIST_REQ", "WS_SCREEN_LIST_REQ" -> {
                val room = room(str(req, "room_id") ?: client.roomId)
                val list = members(room).filter {
                    cmd == "WS_PARTI_LIST_REQ" || (cmd == "WS_PUBLISH_LIST_REQ" && it.video) || (cmd == "WS_SCREEN_LIST_REQ" && it.screen)
                }.map { member(it) }
                val page = int(req, "page") ?: 1
                reply(client, req, "page" to page, "count" to list.size, "room_id" to room.id, "list" to page(list, page))
            }
            "WS_PUBLISH_REQ" -> {
                val room = room(client.roomId)
                val track = str(req, "track")!!
                val offer = req["jsep"]!!.jsonObject
                // Marked before the reply, so a publisher that has its answer is already listed.
                if (track == "video") client.video = true
                // Unlike a WebRTC media server, this stub's answer is only a fixed session header
                // plus the offer's own m= lines. It has no ICE credentials, DTLS fingerprint or a=
                // codec lines. A real answer must carry these before a peer connection can set it
                // and connect.
                reply(client, req, "track" to track, "jsep" to sdp("answer", str(offer, "sdp")!!.lines().filter { it.startsWith("m=") }))
                trickle(client, client.session, if (track == "audio") 1 else 2, room)
                if (track == "video") {
                    notify(others(client), noti("WS_BROADCAST_NOTI", client, room))
                    others(client).filter { it.video }.forEach { send(client, noti("WS_BROADCAST_NOTI", it, room)) }
                }
            }
            "WS_SUBSCRIBE_REQ" -> {
                val publisher = clients[str(req, "subscribe")]
                if (publisher == null || publisher.roomId != client.roomId || !publisher.video) throw Refused("Not found publisher")
                // This offer is also fixed: one video m= line with no attributes, the same for
                // every publisher. Like the answer above, it lacks the ICE credentials and DTLS
                // fingerprint that a WebRTC media server's offer must carry.
                reply(client, req, "subscribe" to publisher.session, "jsep" to sdp("offer", listOf("m=video 9 UDP/TLS/RTP/SAVPF 96")),
                    "screen" to publisher.screen)
            }
            "WS_SUBSCRIBE_COMP_REQ" -> {
                val subscribe = str(req, "subscribe")!!
                client.subscribes[subscribe] = str(req["jsep"]!!.jsonObject, "sdp")!!
                reply(client, req)
                // Sent a moment later, as over a network: the SDK files the subscriber after this reply.
                val room = room(client.roomId)
                timer.schedule(200) { synchronized(this@MediaServer) { trickle(client, subscribe, 2, room) } }
            }
            "WS_UNSUBSCRIBE_REQ" -> {
                val subscribe = str(req, "subscribe")!!
                client.subscribes.remove(subscribe) ?: throw Refused("Not found subscribe")
                reply(client, req, "subscribe" to subscribe)
            }
            "WS_OFFER_CALL_REQ" -> {
                val type = str(req, "call_type")!!
                val callee = str(req, "callee")!!
                if (type == "sipcall" && sipNumbers.containsKey(callee)) {
                    return reply(client, req, "room_id" to sipNumbers[callee])
                }
                val target = clients.values.firstOrNull { it.userId == callee } ?: throw Refused("Not found callee")
                calls.add(Call(client, callee, type))
                reply(client, req)
                send(target, json("cmd" to "WS_RINGING_NOTI", "session" to client.session, "event" to true,
                    "track" to if (type == "videocall") "video" else "audio", "user_id" to client.userId,
                    "caller" to str(req, "caller"), "callee" to callee, "room_type" to type, "call_type" to type))
                send(client, json("cmd" to "WS_RINGBACK_NOTI", "session" to target.session, "event" to true,
                    "caller" to str(req, "caller"), "callee" to callee, "call_type" to type))
            }
            "WS_ANSWER_CALL_REQ" -> {
                val call = calls.firstOrNull { it.caller.userId == str(req, "caller") && it.callee == str(req, "callee") && it.roomId != null }
                    ?: throw Refused("Not found call")
                calls.remove(call)
                reply(client, req, "room_id" to call.roomId)
                send(call.caller, json("cmd" to "WS_CALL_CONNECTED_NOTI", "session" to client.session, "event" to true,
                    "user_id" to client.userId, "room_type" to call.type, "call_type" to call.type))
            }
            "WS_MUTE_REQ", "WS_UNMUTE_REQ" -> {
                val room = room(client.roomId)
                reply(client, req)
                notify(others(client), noti(cmd.replace("_REQ", "_NOTI"), client, room, "track" to str(req, "track")))
            }
            "WS_MESSAGE_REQ" -> {
                val room = room(client.roomId)
                val action = str(req, "action")!!
                val transaction = str(req, "transaction")
                if (action == "list") {
                    val list = room.messages.map {
                        json("session" to str(it, "session"), "call_type" to callType(room), "user_id" to str(it, "user_id"),
                            "user_name" to str(it, "user_name"))
                    }
                    return reply(client, req, "transaction" to transaction, "count" to list.size, "page" to 1, "list" to list)
                }
                val to = if (action == "whisper") {
                    listOf(members(room).firstOrNull { it.userId == str(req, "to_user") } ?: throw Refused("Not found target"))
                } else members(room)
                val noti = message(client, action, str(req, "message"))
                room.messages.add(noti)
                reply(client, req, "transaction" to transaction)
                notify(to, noti)
            }
            "WS_LEAVE_REQ" -> {
                val roomId = client.roomId
                leave(client)
                reply(client, req, "room_id" to (roomId ?: ""))
            }
            "WS_KICKOUT_REQ" -> {
                val room = room(client.roomId)
                val target = members(room).firstOrNull { it.userId == str(req, "target") } ?: throw Refused("Not found target")
                reply(client, req, "target" to target.userId)
                send(target, json("cmd" to "WS_KICKOUT_NOTI", "session" to client.session, "event" to true,
                    "room_type" to room.type, "call_type" to callType(room)))
                leave(target)
            }
            "WS_RECORDING_REQ" -> {
                val room = room(client.roomId)
                room.recording = str(req, "action") == "start"
                reply(client, req)
            }
            else -> throw Refused("Unknown command, $cmd")
        }
    }

    private fun leave(client: Client) {
        val room = rooms[client.roomId]
        client.roomId = null
        client.video = false
        client.screen = false
        client.subscribes.clear()
        if (room != null) notify(members(room), noti("WS_LEAVE_NOTI", client, room))
    }

    private fun room(id: String?): Room = rooms[id] ?: throw Refused("Not found room")

    private fun members(room: Room) = clients.values.filter { it.roomId == room.id }

    private fun others(client: Client) = clients.values.filter { it.roomId == client.roomId && it != client }

    private fun callType(room: Room?) = room?.type?.takeIf { it == "audiocall" || it == "videocall" || it == "sipcall" } ?: "none"

    private fun member(c: Client) =
        json("session" to c.session, "call_type" to callType(rooms[c.roomId]), "user_id" to c.userId, "user_name" to c.userName)

    private fun noti(cmd: String, from: Client, room: Room, vararg extra: Pair<String, Any?>) =
        json("cmd" to cmd, "session" to from.session, "event" to true, "user_id" to from.userId,
            "room_type" to room.type, "call_type" to callType(room), *extra)

    private fun message(from: Client, action: String, text: String?) =
        json("cmd" to "WS_MESSAGE_NOTI", "session" to from.session, "event" to true, "action" to action,
            "user_id" to from.userId, "user_name" to from.userName,
            "timestamp" to (System.currentTimeMillis() / 1000).toInt(), "message" to text)

    private fun trickle(client: Client, session: String, track: Int, room: Room) {
        send(client, json("cmd" to "WS_TRICKLE_RES", "session" to session, "track" to track, "room_id" to room.id,
            "candidate" to json("candidate" to "candidate:2 1 udp 41885439 127.0.0.1 ${Random.nextInt(20000, 60000)} typ relay",
                "sdpMid" to "0", "sdpMLineIndex" to 0, "type" to "candidate")))
    }

    private fun sdp(type: String, mLines: List<String>) =
        json("type" to type, "sdp" to "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n" + mLines.joinToString("") { "$it\r\n" })

    private fun page(list: List<JsonObject>, page: Int) = list.drop((page - 1).coerceAtLeast(0) * pageSize).take(pageSize)

    private fun reply(client: Client, req: JsonObject, vararg fields: Pair<String, Any?>) =
        send(client, json("result" to "success", "cmd" to str(req, "cmd")!!.replace("_REQ", "_RES"), "session" to client.session, *fields))

    private fun notify(to: List<Client>, noti: JsonObject) = to.forEach { send(it, noti) }

    private fun send(client: Client, msg: JsonObject) {
        if (client.conn.isOpen) client.conn.send(msg.toString())
    }

    private fun newId(prefix: String) = prefix + "-" + Random.nextLong(1L shl 40).toString(36)

    private fun str(obj: JsonObject, key: String) = obj[key]?.jsonPrimitive?.contentOrNull

    private fun int(obj: JsonObject, key: String) = obj[key]?.jsonPrimitive?.intOrNull

    private fun json(vararg fields: Pair<String, Any?>) = JsonObject(fields.associate { (key, value) ->
        key to when (value) {
            null -> JsonNull
            is String -> JsonPrimitive(value)
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            is List<*> -> JsonArray(value.map { it as JsonElement })
            else -> value as JsonElement
        }
    })
}
