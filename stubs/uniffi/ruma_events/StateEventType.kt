// Stand-in for uniffi.ruma_events of the native Matrix SDK: the state event types whose power
// level the app asks for, each with the event type it stands for.
package uniffi.ruma_events

enum class StateEventType(val type: String) {
    BeaconInfo("org.matrix.msc3672.beacon_info"),
    RoomImagePack("im.ponies.room_emotes"),
    RoomName("m.room.name"),
    RoomTopic("m.room.topic"),
}
