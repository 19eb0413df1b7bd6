package events

import source.PeriodKey

/** When ([realtimeMs]) and for which [period] an event happened. */
data class EventStamp(val realtimeMs: Long, val period: PeriodKey?)
