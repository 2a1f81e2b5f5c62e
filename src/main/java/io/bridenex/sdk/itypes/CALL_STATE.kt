package io.bridenex.sdk.itypes

/**
 * The number in each comment equals the entry's ordinal, so keep this order.
 */
enum class CALL_STATE() {
    NULL_STATE, // 0. null(초기) 상태
    SESSION_STATE, // 1. 세션 생성전 상태
    ACTIVE_STATE, // 2. 세션 생성 후 상태
    PUBLISH_STATE, // 3. publishing 후 상태
    SUBSCRIBE_STATE, // 4. 새로운 세션 구독 후 상태
    CONNECT_STATE, // 5. 구독 세션이 실제 연결된 상태
    LEAVE_STATE, // 6. 리소스 해제 상태
}
