package ai.torrelin.alchemy.ui

/** The screens' fixed texts, grouped by screen. */
@Suppress("ClassName")
internal object COPY {
    /** «Адепт». */
    object adept {
        const val targetHint = "целевое слово…"
        /**
         * AdeptTest finds "стоп" and "начать" by this exact text, so keep them in step.
         */
        const val stop = "стоп"
        const val run = "начать"
        const val idle = "задай цель — и адепт попробует породить её из четырёх стихий"
    }
}
