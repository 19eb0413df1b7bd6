package ttml

/** Marks text cut from the cue text, e.g. ruby annotation text. */
class RemovedTextSpan
