package config

/** Implementation options of a stream. */
interface Options
