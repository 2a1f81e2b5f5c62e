package io.bridenex.sdk

import android.util.Log

import io.bridenex.sdk.itypes.NotiBroadcast
import io.bridenex.sdk.webrtc.ClientSubscribe

internal suspend fun subscribeCallee(bridenex: Bridenex, msg: NotiBroadcast) {
    // Any failure, including a null field hitting !!, is only logged and never reaches the caller.
    try {
        val subscribe = bridenex.ws!!.requestSubscribe(msg.session)
        val signaling = ClientSubscribe(bridenex.context, bridenex.ws!!, bridenex.session!!, bridenex.turnId!!, bridenex.turnSecret!!, bridenex.rootEglBase)
        signaling.subscribe(subscribe, bridenex.remoteView!!)
        bridenex.subscribers.put(subscribe.subscribe, signaling)
    } catch(e: Exception) {
        Log.w(bridenex.tag, "failed to subscribe callee, $e")
    }
}
