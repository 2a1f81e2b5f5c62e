/*
 * Subscribes to a session named in a broadcast notice, and registers the new subscriber only after
 * it has attached to the remote view.
 */
package io.bridenex.sdk

import android.util.Log

import io.bridenex.sdk.itypes.NotiBroadcast
import io.bridenex.sdk.webrtc.ClientSubscribe

internal suspend fun subscribeCallee(bridenex: Bridenex, msg: NotiBroadcast) {
    try {
        val subscribeResponse = bridenex.ws!!.requestSubscribe(msg.session)
        // Any null field asserted here with !! throws, and the catch below turns that into a
        // logged warning.
        val subscriber = ClientSubscribe(bridenex.context, bridenex.ws!!, bridenex.session!!, bridenex.turnId!!, bridenex.turnSecret!!, bridenex.rootEglBase)
        subscriber.subscribe(subscribeResponse, bridenex.remoteView!!)
        bridenex.subscribers.put(subscribeResponse.subscribe, subscriber)
    } catch(e: Exception) {
        Log.w(bridenex.tag, "failed to subscribe callee, $e")
    }
}
