package support

import common.Checks

/** The logging helper, held by [Checks]. */
typealias Logs = Checks
