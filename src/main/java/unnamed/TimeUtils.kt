package unnamed

import java.util.Date
import java.util.concurrent.TimeUnit

object TimeUtils {
    /** How much later [newer] is than [older], in whole [unit]s. */
    fun getDateDiff(newer: Date, older: Date, unit: TimeUnit): Long =
        unit.convert(newer.time - older.time, TimeUnit.MILLISECONDS)
}
