// Stand-in for the transcoder's track type.
package com.otaliastudios.transcoder.common

enum class TrackType { AUDIO, VIDEO }
