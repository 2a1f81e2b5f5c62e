/*
 * Acts as the single entry point of the SDK: one process-wide object owns the signalling
 * WebSocket, the WebRTC clients for local audio, local video and remote subscriptions, and a
 * CALL_STATE that gates which requests are allowed. Callers go through sdkInit, then
 * createSession, which opens the socket, installs the event handler and builds the audio and
 * publish clients from the session id and TURN credentials the server returns. Room, call, media
 * and messaging methods then check the state and send a request over that same socket. Server
 * notifications are decoded from JSON into Noti types and handed to the app's OmniEventListener as
 * public Event objects, while trickle candidates are routed to the matching peer client.
 * freeResources resets the session, room, flag and client fields, so after a close or leave the
 * same object can open a new session.
 */
package io.bridenex.sdk

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import io.bridenex.sdk.itypes.CALL_STATE
import io.bridenex.sdk.itypes.EVENT_CMD
import io.bridenex.sdk.itypes.NotiBroadcast
import io.bridenex.sdk.itypes.NotiConnected
import io.bridenex.sdk.itypes.NotiKickOut
import io.bridenex.sdk.itypes.NotiLeave
import io.bridenex.sdk.itypes.NotiMessage
import io.bridenex.sdk.itypes.NotiMute
import io.bridenex.sdk.itypes.NotiRingBack
import io.bridenex.sdk.itypes.NotiRinging
import io.bridenex.sdk.itypes.NotiScreenShare
import io.bridenex.sdk.itypes.NotiScreenUnshare
import io.bridenex.sdk.itypes.NotiUnmute
import io.bridenex.sdk.itypes.REQUEST_MESSAGE_ACTION
import io.bridenex.sdk.itypes.REQUEST_RECORDING_ACTION
import io.bridenex.sdk.itypes.TResTrickle
import io.bridenex.sdk.types.CreateRoomResult
import io.bridenex.sdk.types.CreateSessionResult
import io.bridenex.sdk.types.DestroyRoomResult
import io.bridenex.sdk.types.EventBroadcast
import io.bridenex.sdk.types.EventConnected
import io.bridenex.sdk.types.EventKickOut
import io.bridenex.sdk.types.EventLeave
import io.bridenex.sdk.types.EventMessage
import io.bridenex.sdk.types.EventMute
import io.bridenex.sdk.types.EventRingBack
import io.bridenex.sdk.types.EventScreenShare
import io.bridenex.sdk.types.EventScreenUnshare
import io.bridenex.sdk.types.EventUnmute
import io.bridenex.sdk.types.JoinRoomResult
import io.bridenex.sdk.types.MakeSipNumberResult
import io.bridenex.sdk.types.MessageListResult
import io.bridenex.sdk.types.OmniEvent
import io.bridenex.sdk.types.PartiListResult
import io.bridenex.sdk.types.PublicTypes.CALL_TYPE
import io.bridenex.sdk.types.PublicTypes.MIC_TYPE
import io.bridenex.sdk.types.PublicTypes.TRACK_TYPE
import io.bridenex.sdk.types.PublicTypes.VIDEOROOM_TYPE
import io.bridenex.sdk.types.PublishListResult
import io.bridenex.sdk.types.PublishResult
import io.bridenex.sdk.types.RoomListResult
import io.bridenex.sdk.types.ScreenListResult
import io.bridenex.sdk.types.SessionListResult
import io.bridenex.sdk.types.SubscribeResult
import io.bridenex.sdk.types.UnsubscribeResult
import io.bridenex.sdk.webrtc.ClientAudio
import io.bridenex.sdk.webrtc.ClientPublish
import io.bridenex.sdk.webrtc.ClientSubscribe
import io.bridenex.sdk.websocket.WebSocketEventListener
import io.bridenex.sdk.websocket.WebSocketManager
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer

/**
 * The constructor is public, but the companion only tracks the object built by sdkInit; serviceId
 * and serviceKey are sent with every createSession request.
 */
class Bridenex(private val serviceId: String, private val serviceKey: String, applicationContext: Context)
{
    companion object {
        /**
         * Nothing in this class clears it, so sdkInit can succeed only once per process.
         */
        private var instance: Bridenex? = null
        /**
         * A second call throws even if the first session was closed, because the object is reused
         * through freeResources rather than rebuilt.
         */
        fun sdkInit(serviceId: String, serviceKey: String, applicationContext: Context) {
            if (instance != null) {
                throw Exception("Already sdkInit called");
            }
            instance = Bridenex(serviceId, serviceKey, applicationContext)
        }
        /**
         * Throws until sdkInit has run, then returns the same object on every call.
         */
        fun getInstance(): Bridenex {
            if (instance == null) {
                throw Exception("sdkInit function should be called first");
            }
            return instance!!
        }
    }

    /**
     * Log tag used when a trickle candidate cannot be applied; internal so other classes in the
     * module can share it.
     */
    internal val tag: String = "OMNI-sdk"
    private var listener: OmniEventListener? = null;
    /**
     * The sdk and version strings are sent to the server with the create-session request.
     */
    private val sdk: String = "android";
    private val version: String = "2.1.0";
    /**
     * Upper bound checked in subscribe: with 32 entries already in subscribers, the next call
     * throws before any request is sent.
     */
    private val maxSubscribeCnt: Int = 32;

    // global state
    private var state: CALL_STATE = CALL_STATE.NULL_STATE;
    /**
     * Application context used for the permission checks and passed to every WebRTC client built
     * here.
     */
    internal val context: Context;

    // core states
    internal var ws: WebSocketManager? = null;
    /**
     * Server-assigned id of this client; onTrickle compares it with each candidate's session to
     * tell the local publisher from remote subscriptions.
     */
    internal var session: String? = null;
    private var userId: String? = null;
    /**
     * TURN credentials from createSession, handed to every ClientAudio, ClientPublish and
     * ClientSubscribe.
     */
    internal var turnId: String? = null;
    internal var turnSecret: String? = null;
    /**
     * Set by joinRoom; partiList, publishList and screenList fall back to it when their roomId
     * argument is null.
     */
    private var roomId: String? = null;
    /**
     * Room type returned by the server on join; publish and subscribe accept only videoroom and
     * webinar.
     */
    private var roomType: VIDEOROOM_TYPE? = null;
    /**
     * Decides which state subscribe settles in: CONNECT_STATE when local video is published,
     * otherwise ACTIVE_STATE.
     */
    private var videoPublishFlag: Boolean = false;
    /**
     * Makes recordingStart and recordingStop alternate; each throws if called twice in a row.
     */
    private var recordingFlag: Boolean = false;

    // call related states
    private var callInfo: NotiRinging? = null;

    // webrtc client states
    private var audioClient: ClientAudio? = null;
    /**
     * Created once per session in createSession and reused by publish, offerCall, answerCall, mute
     * and camera switching.
     */
    private var publishClient: ClientPublish? = null;
    /**
     * Keyed by publisher session id; the same key is used by trickle routing, leave notifications,
     * bind and unsubscribe.
     */
    internal val subscribers: MutableMap<String, ClientSubscribe> = mutableMapOf<String, ClientSubscribe>();
    /**
     * Written only when a video call is offered or answered, just before local video publishing
     * starts.
     */
    internal var remoteView: SurfaceViewRenderer? = null;
    /**
     * One EGL context created with the object and passed to every client built here; freeResources
     * does not release it, so it lives as long as the object.
     */
    internal val rootEglBase: EglBase = EglBase.create();


    /**
     * Only stores the context; no connection or media work happens until createSession.
     */
    init {
        context = applicationContext;
    }

    /**
     * Must run after ws is assigned and before connect, so notifications and candidates that
     * arrive right after connecting already have a handler.
     */
    private fun eventHandler() {
        ws!!.setWebSocketEventListener(object : WebSocketEventListener {
            // Clears all session state before telling the app, so a listener that calls
            // createSession from onClose passes its "already created" guard.
            override fun onClose() {
                freeResources();
                this@Bridenex.listener?.onClose();
            }

            // Decodes text into the Noti type that matches cmd, wraps it in the public Event type
            // with the OmniEvent from makeOmniEvent and passes it to the listener; unlike
            // onTrickle there is no catch, so a decode failure propagates out of this callback.
            override fun onEvent(cmd: EVENT_CMD, text: String) {
                var eventMessage: Any? = null;
                when (cmd) {
                    EVENT_CMD.WS_LEAVE_NOTI -> {
                        val msg = Json.decodeFromString<NotiLeave>(text)
                        eventMessage =
                            EventLeave(
                                makeOmniEvent(msg.cmd),
                                msg.session
                            )

                        // Releases the departed peer's subscription and drops its key, so a later
                        // subscribe to the same session id is not rejected as a duplicate.
                        subscribers.get(msg.session)?.let {
                            it.freeResources();
                            subscribers.remove(msg.session)
                        }
                    }
                    EVENT_CMD.WS_KICKOUT_NOTI -> {
                        val msg = Json.decodeFromString<NotiKickOut>(text)
                        eventMessage =
                            EventKickOut(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.roomType,
                                msg.callType,
                            )
                    }
                    EVENT_CMD.WS_BROADCAST_NOTI -> {
                        val msg = Json.decodeFromString<NotiBroadcast>(text)
                        eventMessage =
                            EventBroadcast(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.userId,
                                msg.roomType,
                                msg.callType,
                            )
                        // Audio-call broadcasts return here and never reach the listener.
                        // Video-call broadcasts are handed to `subscribeCallee` on a background
                        // coroutine and also return early. Any other room type falls through and
                        // is delivered as an `EventBroadcast`.
                        if (msg.roomType == VIDEOROOM_TYPE.audiocall) {
                            return;
                        }
                        if (msg.roomType == VIDEOROOM_TYPE.videocall) {
                            // The subscription runs on a Default-dispatcher coroutine so the
                            // socket callback returns at once; the scope is not tied to this
                            // object and freeResources does not cancel it.
                            CoroutineScope(Dispatchers.Default).launch {
                                subscribeCallee(this@Bridenex, msg)
                            }
                            return;
                        }
                    }
                    EVENT_CMD.WS_RINGBACK_NOTI -> {
                        val msg = Json.decodeFromString<NotiRingBack>(text);
                        eventMessage =
                            EventRingBack(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.caller,
                                msg.callee,
                                msg.callType,
                            )
                    }
                    EVENT_CMD.WS_RINGING_NOTI -> {
                        val msg = Json.decodeFromString<NotiRinging>(text);
                        // Kept so the no-argument answerCall can reply with this call's type,
                        // caller and callee; freeResources clears it.
                        callInfo = msg;
                        eventMessage =
                            EventRingBack(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.caller,
                                msg.callee,
                                msg.callType,
                            )
                    }
                    EVENT_CMD.WS_CALL_CONNECTED_NOTI -> {
                        val msg = Json.decodeFromString<NotiConnected>(text)
                        eventMessage =
                            EventConnected(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.userId,
                                msg.roomType,
                                msg.callType,
                            )
                    }
                    EVENT_CMD.WS_SCREEN_SHARE_NOTI -> {
                        val msg = Json.decodeFromString<NotiScreenShare>(text)
                        eventMessage =
                            EventScreenShare(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.userId,
                                msg.roomType,
                                msg.callType,
                            )
                    }
                    EVENT_CMD.WS_SCREEN_UNSHARE_NOTI -> {
                        val msg = Json.decodeFromString<NotiScreenUnshare>(text)
                        eventMessage =
                            EventScreenUnshare(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.userId,
                                msg.roomType,
                                msg.callType,
                            )
                    }
                    EVENT_CMD.WS_MUTE_NOTI -> {
                        val msg = Json.decodeFromString<NotiMute>(text)
                        eventMessage =
                            EventMute(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.track,
                            )
                    }
                    EVENT_CMD.WS_UNMUTE_NOTI -> {
                        val msg = Json.decodeFromString<NotiUnmute>(text)
                        eventMessage =
                            EventUnmute(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.track,
                            )
                    }
                    EVENT_CMD.WS_MESSAGE_NOTI -> {
                        val msg = Json.decodeFromString<NotiMessage>(text)
                        eventMessage =
                            EventMessage(
                                makeOmniEvent(msg.cmd),
                                msg.session,
                                msg.timestamp,
                                msg.action,
                                msg.userId,
                                msg.userName,
                                msg.message,
                            )
                    }
                }
                // Same OmniEvent value that was placed inside the Event object, passed separately
                // so the listener can switch on it.
                val omniEventName = makeOmniEvent(cmd);
                // Every branch above either assigns eventMessage or returns, so the non-null
                // assertion holds for each EVENT_CMD handled here; with no listener set the event
                // is dropped.
                this@Bridenex.listener?.onEvent(omniEventName, eventMessage!!);
            }

            // Routes one ICE candidate: track 1 goes to the audio client, a candidate whose
            // session equals ours goes to the local publisher, and any other goes to the
            // subscription keyed by its session; unknown sessions are ignored, and decode errors
            // or a null own session are only logged.
            override fun onTrickle(text: String) {
                try {
                    val msg = Json.decodeFromString<TResTrickle>(text);
                    // Example: track 1 with session "A" reaches the audio client regardless of
                    // session; track 2 with our own session reaches publishClient; track 2 with
                    // session "B" reaches subscribers["B"] if present.
                    if (msg.track == 1) {
                        audioClient?.let {
                            it.addCandidate(msg.candidate)
                        }
                    } else if (session!! == msg.session) {
                        publishClient?.let {
                            it.addCandidate(msg.candidate)
                        }
                    } else {
                        subscribers.get(msg.session)?.let {
                            it.addCandidate(msg.candidate)
                        }
                    }
                } catch (err: Exception) {
                    Log.w(this@Bridenex.tag, "failed to add candidate, $err")
                }
            }
        });
    }

    /**
     * Only one listener is kept and a new call replaces it; events that arrive before it is set
     * are dropped by the safe calls in the handler.
     */
    fun setOnEventListener(listener: OmniEventListener) {
        this.listener = listener;
    }

    /**
     * Allowed only when no socket or session exists; userId may be null or up to 64 characters and
     * is passed through as is, while the id kept afterwards is the one the server returns.
     */
    suspend fun createSession(userId: String?): CreateSessionResult {
        if (ws != null || session != null) {
            throw Exception("Already session created");
        }
        else if (userId != null && userId.length > 64) {
            throw Exception("Too long user id");
        }

        try {
            // Checked before any connection is opened, so a missing RECORD_AUDIO permission fails
            // without network activity; the catch below still runs freeResources.
            checkAudioPermissions(context)

            // State is set before the socket exists; if anything below throws, freeResources moves
            // it back to NULL_STATE.
            state = CALL_STATE.SESSION_STATE;
            ws = WebSocketManager();
            // Handler installed before connect so nothing sent by the server during the handshake
            // is missed.
            eventHandler();
            ws!!.connect();
            val createSessionResult = ws!!.requestCreateSession(serviceId, serviceKey, sdk, version, userId);

            session = createSessionResult.session;
            this.userId = createSessionResult.userId;
            turnId = createSessionResult.turnId;
            turnSecret = createSessionResult.turnSecret;

            // Both clients are built once with this session's credentials; a null turnId or
            // turnSecret from the server throws here and lands in the catch.
            audioClient = ClientAudio(
                context,
                ws!!,
                session!!,
                turnId!!,
                turnSecret!!,
                rootEglBase
            );
            publishClient = ClientPublish(
                context,
                ws!!,
                session!!,
                turnId!!,
                turnSecret!!,
                rootEglBase
            );

            return CreateSessionResult(createSessionResult.session, createSessionResult.userId);
        } catch (e: Exception) {
            // Tears down the half-built session so the ws and session guard at the top does not
            // block a retry, then rethrows the original error.
            freeResources();
            throw e;
        }
    }

    /**
     * Only in SESSION_STATE; callNumber may be up to 6 characters and roomId up to 64, and nulls
     * are sent to the server as is.
     */
    suspend fun makeSipNumber(callNumber: String?, roomId: String?): MakeSipNumberResult {
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot make sip number, state = " + state);
        }
        else if (callNumber != null && callNumber.length > 6) {
            throw Exception("Too long call number");
        }
        else if (roomId != null && roomId.length > 64) {
            throw Exception("Too long room id");
        }

        val makeSipNumberResult = ws!!.requestMakeSipNumber(callNumber, roomId);
        return MakeSipNumberResult(makeSipNumberResult.callNumber, makeSipNumberResult.roomId);
    }

    /**
     * The page argument is passed through unchanged, null included; the result is copied field by
     * field into the public type.
     */
    suspend fun sessionList(page: Int?): SessionListResult {
        // only can be called when session state
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot fetch session list, state = " + state);
        }

        val sessionListResult = ws!!.requestSessionList(page);
        return SessionListResult(sessionListResult.page, sessionListResult.count, sessionListResult.list);
    }

    /**
     * Only in SESSION_STATE; subject up to 128 characters and secret up to 6; creating a room
     * neither joins it nor changes state, and the returned roomId can be passed to joinRoom.
     */
    suspend fun createRoom(roomType: VIDEOROOM_TYPE, subject: String?, secret: String?,
                           startDate: Date?, endDate: Date?): CreateRoomResult {
        // only can be called when session state
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot create room, state = " + state);
        }
        else if (subject != null && subject.length > 128) {
            throw Exception("Too long subject");
        }
        else if (secret != null && secret.length > 6) {
            throw Exception("Too long secret");
        }

        val createRoomResult = ws!!.requestCreateRoom(roomType, subject, secret, startDate, endDate);
        return CreateRoomResult(createRoomResult.session, createRoomResult.roomId);
    }

    /**
     * Only in SESSION_STATE with a roomId of at most 64 characters; leaves the local state
     * unchanged.
     */
    suspend fun destroyRoom(roomId: String): DestroyRoomResult {
        // only can be called when session state
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot destroy room, state = " + state);
        }
        else if (roomId.length > 64) {
            throw Exception("Too long room id");
        }

        val destroyRoomResult = ws!!.requestDestroyRoom(roomId);
        return DestroyRoomResult(destroyRoomResult.session, destroyRoomResult.roomId);
    }

    /**
     * Both arguments may be null and are sent as is; the room type in the result comes from the
     * server's reply.
     */
    suspend fun roomList(roomType: VIDEOROOM_TYPE?, page: Int?): RoomListResult {
        // only can be called when session state
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot fetch room list, state = " + state);
        }

        val roomListResult = ws!!.requestRoomList(roomType, page);
        return RoomListResult(roomListResult.session, roomListResult.page,
            roomListResult.count, roomListResult.roomType, roomListResult.list);
    }

    /**
     * Moves SESSION_STATE to ACTIVE_STATE only after the server accepts the join and audio
     * publishing starts for the room type the server reports; if either step throws, state, roomId
     * and roomType stay unchanged. offerCall and answerCall also enter rooms through this method.
     */
    suspend fun joinRoom(roomId: String, secret: String?, userName: String?): JoinRoomResult {
        // only can be called when session state
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot join room, state = " + state);
        }
        else if (roomId.length > 64) {
            throw Exception("Too long room id");
        }
        else if (secret != null && secret.length > 6) {
            throw Exception("Too long secret");
        }
        else if (userName != null && userName.length > 64) {
            throw Exception("Too long user name");
        }

        val joinRoomResult = ws!!.requestJoinRoom(roomId, secret, userName);
        audioClient!!.publish(joinRoomResult.roomType);

        state = CALL_STATE.ACTIVE_STATE;
        this.roomId = joinRoomResult.roomId;
        this.roomType = joinRoomResult.roomType;

        return JoinRoomResult(joinRoomResult.session, joinRoomResult.roomId,
            joinRoomResult.roomType, joinRoomResult.screen);
    }

    /**
     * Accepted in any state reached after a successful join: ACTIVE, PUBLISH, SUBSCRIBE or
     * CONNECT.
     */
    suspend fun partiList(roomId: String?, page: Int?): PartiListResult {
        // only can be called when active state
        if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.SUBSCRIBE_STATE && state != CALL_STATE.CONNECT_STATE) {
            throw Exception("The state that cannot fetch parti list, state = " + state);
        }
        else if (roomId != null && roomId.length > 64) {
            throw Exception("Too long room id");
        }

        val partiListResult = ws!!.requestPartiList(roomId ?: this.roomId, page);
        return PartiListResult(partiListResult.session, partiListResult.page,
            partiListResult.count, partiListResult.roomId, partiListResult.list);
    }

    /**
     * Same state and length rules as partiList; a null roomId means the joined room.
     */
    suspend fun publishList(roomId: String?, page: Int?): PublishListResult {
        // only can be called when active state
        if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.SUBSCRIBE_STATE && state != CALL_STATE.CONNECT_STATE) {
            throw Exception("The state that cannot fetch publish list, state = " + state);
        }
        else if (roomId != null && roomId.length > 64) {
            throw Exception("Too long room id");
        }

        val publishListResult = ws!!.requestPublishList(roomId ?: this.roomId, page);
        return PublishListResult(publishListResult.session, publishListResult.page,
            publishListResult.count, publishListResult.roomId, publishListResult.list);
    }

    /**
     * Same state and length rules as partiList, but the request takes no page number.
     */
    suspend fun screenList(roomId: String?): ScreenListResult {
        if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.SUBSCRIBE_STATE && state != CALL_STATE.CONNECT_STATE) {
            throw Exception("The state that cannot fetch screen list, state = " + state);
        }
        else if (roomId != null && roomId.length > 64) {
            throw Exception("Too long room id");
        }

        val screenListResult = ws!!.requestScreenList(roomId ?: this.roomId);
        return ScreenListResult(screenListResult.session, screenListResult.page,
            screenListResult.count, screenListResult.roomId, screenListResult.list);
    }

    /**
     * Allowed only from ACTIVE_STATE in a videoroom or webinar, so calling it during a
     * subscription negotiation throws; the state is PUBLISH_STATE while negotiating and
     * CONNECT_STATE once the publish client returns.
     */
    suspend fun publish(localView: SurfaceViewRenderer): PublishResult {
        // only can be called when active state
        if (state == CALL_STATE.PUBLISH_STATE || state == CALL_STATE.CONNECT_STATE) {
            throw Exception("Invalid request, already started");
        }
        else if (state != CALL_STATE.ACTIVE_STATE) {
            throw Exception("The state that cannot publish, state = " + state);
        }
        else if (roomType != VIDEOROOM_TYPE.videoroom && roomType != VIDEOROOM_TYPE.webinar) {
            throw Exception("Not supported by the joined room type, " + roomType);
        }

        // CAMERA permission is checked only here; the call paths in offerCall and answerCall
        // publish video without this check.
        checkCameraPermissions(context)

        state = CALL_STATE.PUBLISH_STATE;
        val publishResult = publishClient!!.publish(localView);
        state = CALL_STATE.CONNECT_STATE;
        videoPublishFlag = true;
        return PublishResult(publishResult.session);
    }

    /**
     * Checks run in order: state, room type, the 32-subscription limit, an existing subscription
     * for publisherSession, then its length; only after all pass is the server asked for the
     * stream.
     */
    suspend fun subscribe(publisherSession: String, remoteView: SurfaceViewRenderer): SubscribeResult {
        // only can be called when active state
        if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.CONNECT_STATE && state != CALL_STATE.SUBSCRIBE_STATE) {
            throw Exception("The state that cannot subscribe, state = " + state);
        }
        else if (roomType != VIDEOROOM_TYPE.videoroom && roomType != VIDEOROOM_TYPE.webinar) {
            throw Exception("Not supported by the joined room type, " + roomType);
        }
        else if (subscribers.size >= maxSubscribeCnt) {
            throw Exception("Invalid request, subscribes exceeded");
        }
        else if (subscribers.get(publisherSession) != null) {
            throw Exception("Invalid request, already exist subscribe");
        }
        else if (publisherSession.length > 128) {
            throw Exception("Too long publisher session");
        }

        val subscribeResponse = ws!!.requestSubscribe(publisherSession);
        // SUBSCRIBE_STATE marks the negotiation; afterwards the state returns to CONNECT_STATE or
        // ACTIVE_STATE depending on videoPublishFlag.
        state = CALL_STATE.SUBSCRIBE_STATE;

        val subscriber = ClientSubscribe(
            context,
            ws!!,
            session!!,
            turnId!!,
            turnSecret!!,
            rootEglBase
        );
        subscriber.subscribe(subscribeResponse, remoteView);
        state = if (videoPublishFlag) CALL_STATE.CONNECT_STATE else CALL_STATE.ACTIVE_STATE;
        // Stored under the subscribe id from the server's reply, which is the key unsubscribe,
        // bind and trickle routing look up.
        subscribers.put(subscribeResponse.subscribe, subscriber);

        return SubscribeResult(subscribeResponse.session, subscribeResponse.subscribe, subscribeResponse.screen);
    }

    /**
     * Looks up the subscription by publisherSession before contacting the server, so an unknown id
     * throws without a request; the local peer is released only after the server confirms.
     */
    suspend fun unsubscribe(publisherSession: String): UnsubscribeResult {
        // only can be called when active state
        if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.CONNECT_STATE && state != CALL_STATE.SUBSCRIBE_STATE) {
            throw Exception("The state that cannot unsubscribe, state = " + state);
        }
        else if (publisherSession.length > 128) {
            throw Exception("Too long publisher session");
        }

        val subscriber = subscribers.get(publisherSession);
        if (subscriber == null) {
            throw Exception("Invalid parameter, not found subscribe: $publisherSession");
        }

        val unsubscribeResult = ws!!.requestUnsubscribe(publisherSession);
        subscriber.freeResources();
        subscribers.remove(unsubscribeResult.subscribe);
        return UnsubscribeResult(unsubscribeResult.session, unsubscribeResult.subscribe);
    }

    /**
     * Starts an outgoing call from SESSION_STATE: the server either names a room to use or, when
     * its reply has no roomId, a room of the matching type is created; the room is then joined,
     * and for a video call the remote view is stored and local video published. Example: an
     * audiocall with no roomId in the reply creates an audiocall room, joins it and returns.
     */
    suspend fun offerCall(callType: CALL_TYPE, callee: String, localView: SurfaceViewRenderer?, remoteView: SurfaceViewRenderer?) {
        // only can be called session state
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot offer call, state = " + state);
        }
        else if (callType === CALL_TYPE.none) {
            throw Exception("Invalid call type parameter: " + callType);
        }
        else if (callType === CALL_TYPE.videocall && (localView == null || remoteView == null)) {
            throw Exception("Invalid view parameter");
        }
        else if (callee.length > 128) {
            throw Exception("Too long callee");
        }

        val offerCallResult = ws!!.requestOfferCall(callType, userId!!, callee, false);
        val roomId: String;
        if (offerCallResult.roomId != null) {
            roomId = offerCallResult.roomId!!;
        }
        else {
            // Maps the call type to a room type; the none branch repeats the earlier check because
            // the when is used as an expression and must cover every case.
            val roomType = when (callType) {
                CALL_TYPE.audiocall -> VIDEOROOM_TYPE.audiocall;
                CALL_TYPE.videocall -> VIDEOROOM_TYPE.videocall;
                CALL_TYPE.sipcall -> VIDEOROOM_TYPE.sipcall;
                CALL_TYPE.none -> {
                    throw Exception("Invalid call type parameter: " + callType);
                }
            }

            val createRoomResult = ws!!.requestCreateRoom(roomType, null, null, null, null);
            roomId = createRoomResult.roomId;
        }

        joinRoom(roomId, null, null)
        if (callType !== CALL_TYPE.videocall) {
            return;
        }

        this.remoteView = remoteView;
        publishClient!!.publish(localView!!);
        videoPublishFlag = true;
    }

    /**
     * Answers the call last announced by a ringing notification, replying with its stored type,
     * caller and callee; without such a notification it throws.
     */
    suspend fun answerCall(localView: SurfaceViewRenderer?, remoteView: SurfaceViewRenderer?) {
        // only can be called session state
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot answer call, state = " + state);
        }
        else if (callInfo == null) {
            throw Exception("Invalid state, no call request");
        }
        else if (callInfo!!.callType === CALL_TYPE.videocall && (localView == null || remoteView == null)) {
            throw Exception("Invalid view parameter");
        }

        val answerCallResult = ws!!.requestAnswerCall(callInfo!!.callType, callInfo!!.caller, callInfo!!.callee);

        joinRoom(answerCallResult.roomId, null, null);
        if (callInfo!!.callType != CALL_TYPE.videocall) {
            return;
        }

        this.remoteView = remoteView;
        publishClient!!.publish(localView!!);
    }

    /**
     * Answers a call described by the caller's arguments instead of the stored ringing
     * notification; this session's userId is sent as the callee.
     */
    suspend fun answerCall(callType: CALL_TYPE, caller: String, localView: SurfaceViewRenderer?, remoteView: SurfaceViewRenderer?) {
        // only can be called session state
        if (state != CALL_STATE.SESSION_STATE) {
            throw Exception("The state that cannot answer call, state = " + state);
        }
        else if (callType === CALL_TYPE.videocall && (localView == null || remoteView == null)) {
            throw Exception("Invalid view parameter");
        }
        else if (caller.length > 128) {
            throw Exception("Too long caller");
        }

        val answerCallResult = ws!!.requestAnswerCall(callType, caller, userId!!);
        joinRoom(answerCallResult.roomId, null, null);
        if (callType !== CALL_TYPE.videocall) {
            return;
        }

        this.remoteView = remoteView;
        publishClient!!.publish(localView!!);
    }

    /**
     * Tells the server first; for video the local track is also muted, while for audio only the
     * request is sent.
     */
    suspend fun setMute(track: TRACK_TYPE) {
        if (publishClient == null) {
            throw Exception("Invalid request, not found publisher");
        }

        ws!!.requestMute(track);
        if (track == TRACK_TYPE.video) {
            // mute on
            publishClient!!.setLocalVideoMute(true);
        }
    }

    /**
     * Mirror of setMute: the server is told first, and only a video unmute touches the local
     * track.
     */
    suspend fun setUnmute(track: TRACK_TYPE) {
        if (publishClient == null) {
            throw Exception("Invalid request, not found publisher");
        }

        ws!!.requestUnmute(track);
        if (track == TRACK_TYPE.video) {
            // mute off
            publishClient!!.setLocalVideoMute(false);
        }
    }

    /**
     * publishClient exists from createSession until teardown, so this works even before any video
     * is published.
     */
    fun switchCameraDevice() {
        if (publishClient == null) {
            throw Exception("Invalid request, not found video publisher");
        }

        publishClient!!.switchCamera();
    }

    /**
     * Works whenever a session exists, since audioClient is created in createSession and cleared
     * only by freeResources.
     */
    fun setAudioDevice(type: MIC_TYPE) {
        if (audioClient == null) {
            throw Exception("Invalid request, not found audio publisher");
        }

        audioClient!!.setAudioDevice(type);
    }

    /**
     * Sends to the whole room with no target; allowed after joinRoom and limited to 2048
     * characters.
     */
    suspend fun sendMessage(message: String) {
        // only can be called active state
        if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.CONNECT_STATE && state != CALL_STATE.SUBSCRIBE_STATE) {
            throw Exception("The state that cannot send message, state = " + state);
        }
        else if (message.length > 2048) {
            throw Exception("Too long message");
        }

        ws!!.requestMessage(REQUEST_MESSAGE_ACTION.send, message, null);
    }
    /**
     * Sends privately to one target (at most 128 characters) using the whisper action; same state
     * and 2048-character limits as sendMessage.
     */
    suspend fun sendWhisper(message: String, target: String) {
        // only can be called active state
        if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.CONNECT_STATE && state != CALL_STATE.SUBSCRIBE_STATE) {
            throw Exception("The state that cannot send message, state = " + state);
        }
        else if (target.length > 128) {
            throw Exception("Too long target");
        }
        else if (message.length > 2048) {
            throw Exception("Too long message");
        }

        ws!!.requestMessage(REQUEST_MESSAGE_ACTION.whisper, message, target);
    }

    /**
     * Same state rule as the sending methods; the result is copied field by field into the public
     * type.
     */
    suspend fun messageList(): MessageListResult {
        // only can be called active state
        if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.CONNECT_STATE && state != CALL_STATE.SUBSCRIBE_STATE) {
            throw Exception("The state that cannot send message, state = " + state);
        }

        val listResult = ws!!.requestMessageList();
        return MessageListResult(listResult.session, listResult.page,
            listResult.count, listResult.list);
    }

    /**
     * Returns at once; the leave request and the teardown run later on an IO coroutine, so state
     * and fields are still set when this call returns.
     */
    fun leave() {
        if (ws == null) {
            throw Exception("Invalid request, already disconnected");
        }

        CoroutineScope(Dispatchers.IO).launch {
            ws!!.requestLeave();
            freeResources();
        }
    }

    /**
     * Requires a socket and a joined room; target is limited to 128 characters.
     */
    suspend fun kickOut(target: String) {
        if (ws == null) {
            throw Exception("Invalid request, already disconnected");
        }
        else if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.CONNECT_STATE && state != CALL_STATE.SUBSCRIBE_STATE) {
            throw Exception("The state that cannot kickout, state = " + state);
        }
        else if (target.length > 128) {
            throw Exception("Too long target");
        }

        ws!!.requestKickOut(target);
    }

    /**
     * recordingFlag is set only after the server request returns, so a failed request leaves
     * recording marked as not started.
     */
    suspend fun recordingStart() {
        if (ws == null) {
            throw Exception("Invalid request, already disconnected");
        }
        else if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.CONNECT_STATE && state != CALL_STATE.SUBSCRIBE_STATE) {
            throw Exception("The state that cannot start recording, state = " + state);
        }
        else if (recordingFlag) {
            throw Exception("Invalid request, Already started recording");
        }

        ws!!.requestRecording(TRACK_TYPE.audio, REQUEST_RECORDING_ACTION.start);
        recordingFlag = true;
    }

    /**
     * recordingFlag is cleared only after the stop request returns, so a failed request keeps
     * recording marked as started.
     */
    suspend fun recordingStop() {
        if (ws == null) {
            throw Exception("Invalid request, already disconnected");
        }
        else if (state != CALL_STATE.ACTIVE_STATE && state != CALL_STATE.PUBLISH_STATE
            && state != CALL_STATE.CONNECT_STATE && state != CALL_STATE.SUBSCRIBE_STATE) {
            throw Exception("The state that cannot start recording, state = " + state);
        }
        else if (!recordingFlag) {
            throw Exception("Invalid request, not started recording");
        }

        ws!!.requestRecording(TRACK_TYPE.audio, REQUEST_RECORDING_ACTION.stop);
        recordingFlag = false;
    }

    /**
     * Does nothing when no subscription is stored under session.
     */
    fun bind(session: String, view: SurfaceViewRenderer) {
        subscribers.get(session)?.let {
            it.bind(view)
        }
    }

    /**
     * Called from onClose, leave and a failed createSession; sets NULL_STATE first, disconnects
     * the socket, clears ids, room and flags, then releases every client. The listener, remoteView
     * and rootEglBase are kept.
     */
    private fun freeResources() {
        state = CALL_STATE.NULL_STATE;
        ws?.let {
            it.disconnect();
        }
        ws = null;
        session = null;
        userId = null;
        turnId = null;
        turnSecret = null;
        roomId = null;
        roomType = null;
        videoPublishFlag = false;
        recordingFlag = false;

        callInfo = null;

        audioClient?.let {
            it.freeResources();
        }
        audioClient = null;
        publishClient?.let {
            it.freeResources();
        }
        publishClient = null;
        subscribers.forEach { (_, clientSubscribe) ->
            clientSubscribe.freeResources();
        }
        subscribers.clear();
    }

    /**
     * One-to-one mapping from each notification command to the public event name the listener
     * receives.
     */
    internal fun makeOmniEvent(cmd: EVENT_CMD): OmniEvent {
        return when (cmd) {
            EVENT_CMD.WS_LEAVE_NOTI -> OmniEvent.LEAVE_EVENT;
            EVENT_CMD.WS_KICKOUT_NOTI -> OmniEvent.KICKOUT_EVENT;
            EVENT_CMD.WS_BROADCAST_NOTI -> OmniEvent.BROADCASTING_EVENT;
            EVENT_CMD.WS_RINGBACK_NOTI -> OmniEvent.RINGBACK_EVENT;
            EVENT_CMD.WS_RINGING_NOTI -> OmniEvent.RINGING_EVENT;
            EVENT_CMD.WS_CALL_CONNECTED_NOTI -> OmniEvent.CONNECTED_EVENT;
            EVENT_CMD.WS_SCREEN_SHARE_NOTI -> OmniEvent.SCREEN_SHARE_EVENT;
            EVENT_CMD.WS_SCREEN_UNSHARE_NOTI -> OmniEvent.SCREEN_UNSHARE_EVENT;
            EVENT_CMD.WS_MUTE_NOTI -> OmniEvent.MUTE_EVENT;
            EVENT_CMD.WS_UNMUTE_NOTI -> OmniEvent.UNMUTE_EVENT;
            EVENT_CMD.WS_MESSAGE_NOTI -> OmniEvent.MESSAGE_EVENT;
        }
    }

    /**
     * Throws unless CAMERA has been granted to the app.
     */
    private fun checkCameraPermissions(context: Context) {
        val res = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        if (res != PackageManager.PERMISSION_GRANTED ) {
            throw Exception("Please check CAMERA permission");
        }
    }

    /**
     * Throws unless RECORD_AUDIO has been granted to the app.
     */
    private fun checkAudioPermissions(context: Context) {
        val res = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
        if (res != PackageManager.PERMISSION_GRANTED ) {
            throw Exception("Please check RECORD_AUDIO permission");
        }
    }
}
