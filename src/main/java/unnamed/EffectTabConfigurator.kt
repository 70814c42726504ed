package unnamed

/** How tabs map onto the sections of a list: sections holds the first list position of each tab. */
object EffectTabConfigurator {
    /** Where the tab's section starts; without sections every tab starts at the top. */
    fun sectionStart(sections: List<Int>, tab: Int): Int = sections.getOrElse(tab) { 0 }

    /** The tab whose section holds the list position. */
    fun tabFor(sections: List<Int>, position: Int): Int = sections.indexOfLast { it <= position }.coerceAtLeast(0)
}
