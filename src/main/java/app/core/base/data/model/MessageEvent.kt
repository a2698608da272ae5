package app.core.base.data.model

/**
 * Posted on EventBus when the fake call has rung: TimerNotifyService stops on it.
 */
class MessageEvent
