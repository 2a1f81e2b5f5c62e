/*
 * Turns each signaling call into a suspend function over one OkHttp WebSocket. request serializes
 * the request object, send queues a Pending under the expected reply key and writes the text, and
 * receive, running on OkHttp's callback thread, completes the first queued Pending whose key
 * matches. Events and the server's trickle candidates go to the listener, and heartbeats are
 * echoed at once. connect must finish before any request, and requestCreateSession must come
 * before the others, since it stores the session id that each later request carries. Once closed
 * by disconnect or by the socket, every waiting call fails and every new request throws.
 */
package io.bridenex.sdk.websocket

import io.bridenex.sdk.itypes.EVENT_CMD
import io.bridenex.sdk.itypes.IceCandidateCompleted
import io.bridenex.sdk.itypes.REQUEST_MESSAGE_ACTION
import io.bridenex.sdk.itypes.REQUEST_RECORDING_ACTION
import io.bridenex.sdk.itypes.REQ_CMD
import io.bridenex.sdk.itypes.RES_CMD
import io.bridenex.sdk.itypes.TReqAnswerCall
import io.bridenex.sdk.itypes.TReqCreateRoom
import io.bridenex.sdk.itypes.TReqDestroyRoom
import io.bridenex.sdk.itypes.TReqJoinRoom
import io.bridenex.sdk.itypes.TReqKickOut
import io.bridenex.sdk.itypes.TReqLeave
import io.bridenex.sdk.itypes.TReqMakeSipNumber
import io.bridenex.sdk.itypes.TReqMessage
import io.bridenex.sdk.itypes.TReqMute
import io.bridenex.sdk.itypes.TReqOfferCall
import io.bridenex.sdk.itypes.TReqPartiList
import io.bridenex.sdk.itypes.TReqPublish
import io.bridenex.sdk.itypes.TReqPublishList
import io.bridenex.sdk.itypes.TReqRecording
import io.bridenex.sdk.itypes.TReqRoomList
import io.bridenex.sdk.itypes.TReqScreenList
import io.bridenex.sdk.itypes.TReqSession
import io.bridenex.sdk.itypes.TReqSessionList
import io.bridenex.sdk.itypes.TReqSubscribe
import io.bridenex.sdk.itypes.TReqSubscribeComp
import io.bridenex.sdk.itypes.TReqTrickle
import io.bridenex.sdk.itypes.TReqTrickleCompleted
import io.bridenex.sdk.itypes.TReqUnmute
import io.bridenex.sdk.itypes.TReqUnsubscribe
import io.bridenex.sdk.itypes.TResAnswerCall
import io.bridenex.sdk.itypes.TResCreateRoom
import io.bridenex.sdk.itypes.TResCreateSession
import io.bridenex.sdk.itypes.TResDestroyRoom
import io.bridenex.sdk.itypes.TResHeartBeat
import io.bridenex.sdk.itypes.TResJoinRoom
import io.bridenex.sdk.itypes.TResKickOut
import io.bridenex.sdk.itypes.TResLeave
import io.bridenex.sdk.itypes.TResMakeSipNumber
import io.bridenex.sdk.itypes.TResMessage
import io.bridenex.sdk.itypes.TResMessageList
import io.bridenex.sdk.itypes.TResMute
import io.bridenex.sdk.itypes.TResOfferCall
import io.bridenex.sdk.itypes.TResPartiList
import io.bridenex.sdk.itypes.TResPublish
import io.bridenex.sdk.itypes.TResPublishList
import io.bridenex.sdk.itypes.TResRecording
import io.bridenex.sdk.itypes.TResRoomList
import io.bridenex.sdk.itypes.TResScreenList
import io.bridenex.sdk.itypes.TResSessionList
import io.bridenex.sdk.itypes.TResSubscribe
import io.bridenex.sdk.itypes.TResUnmute
import io.bridenex.sdk.itypes.TResUnsubscribe
import io.bridenex.sdk.itypes.TSessionDescription
import io.bridenex.sdk.itypes.fromCandidate
import io.bridenex.sdk.types.PublicTypes
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.webrtc.IceCandidate

/**
 * The signaling client: one WebSocket to the media server, whose address is the system property
 * bridenex.server. Each request goes out as JSON with the session id that the create-session
 * reply gave, and waits for its reply, matched by cmd (message replies by transaction). A reply
 * whose result is not success throws with its reason.
 */
class WebSocketManager {
    /**
     * One OkHttpClient is shared by every manager, so two SDK instances in one process run their
     * sockets on the same client.
     */
    companion object {
        private val client = OkHttpClient()
    }

    /**
     * key is either the reply's cmd name or a message transaction id, and reply receives the raw
     * JSON text. Two requests of the same kind in flight share a key, and replies complete them in
     * the order they were queued.
     */
    private class Pending(val key: String, val reply: CompletableDeferred<String>)

    // encodeDefaults keeps IceCandidateCompleted's fields on the wire.
    private val json = Json { encodeDefaults = true }
    /**
     * Read once, when the manager is constructed, so the property must be set before then.
     */
    private val url: String = System.getProperty("bridenex.server", "wss://media.example/ws")
    /**
     * Null until connect runs. A request made before that finds no socket, and send throws.
     */
    private var webSocket: WebSocket? = null
    private var listener: WebSocketEventListener? = null
    /**
     * Empty until requestCreateSession stores the server's id. Requests sent before then carry the
     * empty string.
     */
    private var session: String = ""
    /**
     * Concurrent queue because callers add from coroutines while receive and failPending take
     * entries from OkHttp's thread.
     */
    private val pending = ConcurrentLinkedQueue<Pending>()
    // Set by disconnect or by the first close, so that onClose is heard once and never after
    // disconnect.
    private val closed = AtomicBoolean(false)

    /**
     * Events and closes that arrive while no listener is set are dropped, so set it before
     * connect.
     */
    fun setWebSocketEventListener(listener: WebSocketEventListener) {
        this.listener = listener
    }

    /**
     * Suspends until onOpen. A failure before open completes opened exceptionally, so await
     * rethrows that cause to the caller.
     */
    suspend fun connect() {
        val opened = CompletableDeferred<Unit>()
        webSocket = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                opened.complete(Unit)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                receive(text)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close frame with a normal close (1000) to finish the
                // handshake, then fails the waiting calls.
                webSocket.close(1000, null)
                closedBySocket(Exception("socket closed, $code $reason"))
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // completeExceptionally returns false once opened is already complete, so a
                // failure after open is treated as a close rather than a connect error.
                if (!opened.completeExceptionally(t)) closedBySocket(t)
            }
        })
        opened.await()
    }

    /**
     * Closes the socket without calling the listener's onClose.
     */
    fun disconnect() {
        // closed is set first, so that the onClosing or onFailure caused by this close finds it
        // already true and skips the listener's onClose.
        closed.set(true)
        // Fails the waiting calls before closing, so their callers get "disconnected" instead of
        // the socket's close reason.
        failPending(Exception("disconnected"))
        webSocket?.close(1000, null)
    }

    private fun closedBySocket(cause: Throwable) {
        // Only the first caller wins the compareAndSet, so onClosing followed by onFailure still
        // reports one close.
        if (closed.compareAndSet(false, true)) {
            failPending(cause)
            listener?.onClose()
        }
    }

    private fun failPending(cause: Throwable) {
        while (true) {
            // poll drains the queue until it is empty, and each waiting call gets the same cause.
            val entry = pending.poll() ?: break
            entry.reply.completeExceptionally(cause)
        }
    }

    /**
     * Checks are made in a fixed order: event names, the server's trickle reply, heartbeat, and
     * last, replies to pending requests. Text that is not a JSON object makes jsonObject throw.
     */
    private fun receive(text: String) {
        val obj = json.parseToJsonElement(text).jsonObject
        val cmd = obj["cmd"]?.jsonPrimitive?.contentOrNull
        val event = EVENT_CMD.entries.firstOrNull { it.name == cmd }
        if (event != null) {
            listener?.onEvent(event, text)
        } else if (cmd == RES_CMD.WS_TRICKLE_RES.name) {
            listener?.onTrickle(text)
        } else if (cmd == REQ_CMD.WS_HEARTBEAT_REQ.name) {
            val beat = json.decodeFromString<TResHeartBeat>(text)
            // Echoes the beat with this manager's session. Before a session exists, session is
            // empty and ifEmpty keeps the beat's own value.
            webSocket?.send(json.encodeToString(beat.copy(session = session.ifEmpty { beat.session })))
        } else {
            // A transaction takes precedence over cmd. A message reply with transaction "abc"
            // matches only the Pending keyed "abc", while a WS_JOIN_ROOM_RES without one matches
            // the key "WS_JOIN_ROOM_RES".
            val key = obj["transaction"]?.jsonPrimitive?.contentOrNull ?: cmd
            // A reply with no waiting request, or with no cmd and no transaction, is dropped.
            val entry = pending.firstOrNull { it.key == key } ?: return
            pending.remove(entry)
            // Only the exact string "success" counts. A missing result fails with the server's
            // reason, or with "request failed, <cmd>" when there is none.
            if (obj["result"]?.jsonPrimitive?.contentOrNull == "success") {
                entry.reply.complete(text)
            } else {
                entry.reply.completeExceptionally(Exception(obj["reason"]?.jsonPrimitive?.contentOrNull ?: "request failed, $cmd"))
            }
        }
    }

    /**
     * Queues the Pending before writing, so a reply that arrives before await is reached still
     * finds its entry. If the socket is closed or null, or OkHttp's send returns false, the entry
     * is removed again and the call throws.
     */
    private suspend fun send(text: String, reply: RES_CMD, transaction: String? = null): String {
        val entry = Pending(transaction ?: reply.name, CompletableDeferred())
        pending.add(entry)
        if (closed.get() || webSocket?.send(text) != true) {
            pending.remove(entry)
            throw Exception("Invalid request, socket closed")
        }
        return entry.reply.await()
    }

    /**
     * Inline and reified, so the reply text is decoded straight into the caller's response type. A
     * body that does not fit R throws from decodeFromString.
     */
    private suspend inline fun <reified Q, reified R> request(req: Q, reply: RES_CMD, transaction: String? = null): R {
        return json.decodeFromString<R>(send(json.encodeToString(req), reply, transaction))
    }

    suspend fun requestCreateSession(serviceId: String, serviceKey: String, sdk: String, version: String, userId: String?): TResCreateSession {
        val res: TResCreateSession = request(TReqSession(REQ_CMD.WS_CREATE_SESSION_REQ, serviceId, serviceKey, sdk, version, true, userId), RES_CMD.WS_CREATE_SESSION_RES)
        // Every later request reads this field, and heartbeats are answered with it.
        session = res.session
        return res
    }

    suspend fun requestSessionList(page: Int?): TResSessionList =
        request(TReqSessionList(REQ_CMD.WS_SESSION_LIST_REQ, session, page), RES_CMD.WS_SESSION_LIST_RES)

    suspend fun requestMakeSipNumber(callNumber: String?, roomId: String?): TResMakeSipNumber =
        request(TReqMakeSipNumber(REQ_CMD.WS_MAKE_SIP_NUMBER_REQ, session, callNumber, roomId), RES_CMD.WS_MAKE_SIP_NUMBER_RES)

    /**
     * Dates go over as epoch seconds. Date(1_700_000_000_000) becomes 1_700_000_000_000 / 1000 =
     * 1_700_000_000. toInt keeps only the low 32 bits, so seconds past Int.MAX_VALUE wrap.
     */
    suspend fun requestCreateRoom(roomType: PublicTypes.VIDEOROOM_TYPE, subject: String?, secret: String?, startDate: Date?, endDate: Date?): TResCreateRoom =
        request(TReqCreateRoom(REQ_CMD.WS_CREATE_ROOM_REQ, session, roomType, subject, secret,
            startDate?.let { (it.time / 1000).toInt() }, endDate?.let { (it.time / 1000).toInt() }), RES_CMD.WS_CREATE_ROOM_RES)

    suspend fun requestDestroyRoom(roomId: String): TResDestroyRoom =
        request(TReqDestroyRoom(REQ_CMD.WS_DESTROY_ROOM_REQ, session, roomId), RES_CMD.WS_DESTROY_ROOM_RES)

    suspend fun requestRoomList(roomType: PublicTypes.VIDEOROOM_TYPE?, page: Int?): TResRoomList =
        request(TReqRoomList(REQ_CMD.WS_ROOM_LIST_REQ, session, roomType, page), RES_CMD.WS_ROOM_LIST_RES)

    suspend fun requestJoinRoom(roomId: String, secret: String?, userName: String?): TResJoinRoom =
        request(TReqJoinRoom(REQ_CMD.WS_JOIN_ROOM_REQ, session, roomId, secret, userName), RES_CMD.WS_JOIN_ROOM_RES)

    suspend fun requestPartiList(roomId: String?, page: Int?): TResPartiList =
        request(TReqPartiList(REQ_CMD.WS_PARTI_LIST_REQ, session, roomId, page), RES_CMD.WS_PARTI_LIST_RES)

    suspend fun requestPublishList(roomId: String?, page: Int?): TResPublishList =
        request(TReqPublishList(REQ_CMD.WS_PUBLISH_LIST_REQ, session, roomId, page), RES_CMD.WS_PUBLISH_LIST_RES)

    suspend fun requestScreenList(roomId: String?): TResScreenList =
        request(TReqScreenList(REQ_CMD.WS_SCREEN_LIST_REQ, session, roomId), RES_CMD.WS_SCREEN_LIST_RES)

    suspend fun requestPublish(track: PublicTypes.TRACK_TYPE, jsep: TSessionDescription, resolution: Int?): TResPublish =
        request(TReqPublish(REQ_CMD.WS_PUBLISH_REQ, session, track, jsep, resolution), RES_CMD.WS_PUBLISH_RES)

    suspend fun requestSubscribe(subscribe: String): TResSubscribe =
        request(TReqSubscribe(REQ_CMD.WS_SUBSCRIBE_REQ, session, subscribe), RES_CMD.WS_SUBSCRIBE_RES)

    /**
     * Calls send directly, so it waits for a successful WS_SUBSCRIBE_COMP_RES but throws the body
     * away, and it needs no response type.
     */
    suspend fun requestSubscribeComp(subscribe: String, jsep: TSessionDescription) {
        send(json.encodeToString(TReqSubscribeComp(REQ_CMD.WS_SUBSCRIBE_COMP_REQ, session, subscribe, jsep)), RES_CMD.WS_SUBSCRIBE_COMP_RES)
    }

    suspend fun requestUnsubscribe(subscribe: String): TResUnsubscribe =
        request(TReqUnsubscribe(REQ_CMD.WS_UNSUBSCRIBE_REQ, session, subscribe), RES_CMD.WS_UNSUBSCRIBE_RES)

    suspend fun requestOfferCall(callType: PublicTypes.CALL_TYPE, caller: String, callee: String, record: Boolean): TResOfferCall =
        request(TReqOfferCall(REQ_CMD.WS_OFFER_CALL_REQ, session, callType, caller, callee, record), RES_CMD.WS_OFFER_CALL_RES)

    suspend fun requestAnswerCall(callType: PublicTypes.CALL_TYPE, caller: String, callee: String): TResAnswerCall =
        request(TReqAnswerCall(REQ_CMD.WS_ANSWER_CALL_REQ, session, callType, caller, callee), RES_CMD.WS_ANSWER_CALL_RES)

    suspend fun requestMute(track: PublicTypes.TRACK_TYPE): TResMute =
        request(TReqMute(REQ_CMD.WS_MUTE_REQ, session, track), RES_CMD.WS_MUTE_RES)

    suspend fun requestUnmute(track: PublicTypes.TRACK_TYPE): TResUnmute =
        request(TReqUnmute(REQ_CMD.WS_UNMUTE_REQ, session, track), RES_CMD.WS_UNMUTE_RES)

    suspend fun requestMessage(action: REQUEST_MESSAGE_ACTION, message: String, target: String?): TResMessage {
        // Each message gets a fresh UUID transaction. Message sends and list requests all reply
        // with WS_MESSAGE_RES, so only the transaction tells their replies apart.
        val transaction = UUID.randomUUID().toString()
        return request(TReqMessage(REQ_CMD.WS_MESSAGE_REQ, session, action, transaction, message, target), RES_CMD.WS_MESSAGE_RES, transaction)
    }

    suspend fun requestMessageList(): TResMessageList {
        val transaction = UUID.randomUUID().toString()
        // A list request carries no message text and no target.
        return request(TReqMessage(REQ_CMD.WS_MESSAGE_REQ, session, REQUEST_MESSAGE_ACTION.list, transaction, null, null), RES_CMD.WS_MESSAGE_RES, transaction)
    }

    suspend fun requestLeave(): TResLeave =
        request(TReqLeave(REQ_CMD.WS_LEAVE_REQ, session), RES_CMD.WS_LEAVE_RES)

    suspend fun requestKickOut(target: String): TResKickOut =
        request(TReqKickOut(REQ_CMD.WS_KICKOUT_REQ, session, target), RES_CMD.WS_KICKOUT_RES)

    suspend fun requestRecording(track: PublicTypes.TRACK_TYPE, action: REQUEST_RECORDING_ACTION): TResRecording =
        request(TReqRecording(REQ_CMD.WS_RECORDING_REQ, session, action, track), RES_CMD.WS_RECORDING_RES)

    /**
     * Called from WebRTC callbacks, so it sends without waiting for any reply.
     */
    fun requestTrickle(track: PublicTypes.TRACK_TYPE, candidate: IceCandidate, subscribe: String?) {
        // No Pending is queued. The server's WS_TRICKLE_RES therefore reaches listener.onTrickle,
        // and with no socket nothing is sent.
        webSocket?.send(json.encodeToString(TReqTrickle(REQ_CMD.WS_TRICKLE_REQ, session, track, fromCandidate(candidate), subscribe)))
    }

    fun requestTrickleComp(track: PublicTypes.TRACK_TYPE, subscribe: String?) {
        // Marks the end of candidates for the track, and for the subscription when subscribe is
        // not null. It uses the same WS_TRICKLE_REQ command as single candidates.
        webSocket?.send(json.encodeToString(TReqTrickleCompleted(REQ_CMD.WS_TRICKLE_REQ, session, track, IceCandidateCompleted(), subscribe)))
    }
}
