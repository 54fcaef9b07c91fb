/*
 * A Timber tree that forwards debug-to-error messages into Logback, which writes them as HTML
 * files in the app's external "logs" folder. The constructor resets the Logback context and wires
 * together a rolling appender, its naming and rolling policies, an HTML layout and an encoder.
 * Each part gets the context before use, and the appender is started last. If external storage is
 * unavailable, the constructor does no Logback setup, and log() still hands messages to Logback.
 */
package app.common

import android.content.Context
import android.util.Log.ASSERT
import android.util.Log.DEBUG
import android.util.Log.ERROR
import android.util.Log.INFO
import android.util.Log.VERBOSE
import android.util.Log.WARN

import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.html.HTMLLayout
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.encoder.LayoutWrappingEncoder
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize
import ch.qos.logback.core.util.StatusPrinter

import ch.qos.logback.classic.Level
import org.slf4j.Logger
import timber.log.Timber
import org.slf4j.LoggerFactory

class FileLogger(context: Context) : Timber.Tree() {

    companion object {
        /**
         * One SLF4J logger shared by all instances; its output follows whatever the root logger
         * has attached.
         */
        private val logger = LoggerFactory.getLogger(FileLogger::class.java)
        private const val LOG_FILE_PREFIX = "wdd-log"
    }

    init {
        val externalStorageLogDir = context.getExternalFilesDir("logs")
        if (externalStorageLogDir != null) {
            val externalFilePath = externalStorageLogDir.absolutePath
            val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
            // reset() removes earlier appenders and settings, so building a second FileLogger
            // replaces the setup rather than doubling output.
            loggerContext.reset()

            val rollingFileAppender = RollingFileAppender<ILoggingEvent>()
            rollingFileAppender.apply {
                this.context = loggerContext
                isAppend = true
                // This is the active file; rolled-over files are renamed using fileNamePattern.
                file = "$externalFilePath/$LOG_FILE_PREFIX-latest.html"

                // Starts a new file within the same day once the active one reaches 2MB, and
                // increments %i.
                val fileNamingPolicy = SizeAndTimeBasedFNATP<ILoggingEvent>().apply {
                    this.context = loggerContext
                    setMaxFileSize(FileSize.valueOf("2MB"))
                }

                rollingPolicy = TimeBasedRollingPolicy<ILoggingEvent>().apply {
                    this.context = loggerContext
                    // %d rolls daily, and %i numbers the size-based parts of one day, giving names
                    // like wdd-log.<day>.0.html.
                    fileNamePattern = "$externalFilePath/$LOG_FILE_PREFIX.%d{yyyy-MM-dd}.%i.html"
                    // Keeps old files from at most five rollover periods, which are days under
                    // this pattern.
                    maxHistory = 5
                    timeBasedFileNamingAndTriggeringPolicy = fileNamingPolicy
                    // The policy takes the active file name from its parent appender, so setParent
                    // must come before start().
                    setParent(rollingFileAppender)
                    start()
                }

                val htmlLayout = HTMLLayout().apply {
                    this.context = loggerContext
                    // HTMLLayout puts each conversion word in its own table column: time, level,
                    // thread and message.
                    setPattern("%d{HH:mm:ss.SSS}%level%thread%msg")
                    start()
                }

                encoder = LayoutWrappingEncoder<ILoggingEvent>().apply {
                    this.context = loggerContext
                    this.layout = htmlLayout
                    setCharset(Charsets.UTF_8)
                    // Flushes after every event, so entries reach the file even if the process is
                    // killed.
                    isImmediateFlush = true
                }

                start()
            }

            val rootLogger: ch.qos.logback.classic.Logger =
                LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME) as ch.qos.logback.classic.Logger
            // DEBUG is the lowest level log() forwards, so nothing it sends is filtered out.
            rootLogger.level = Level.DEBUG
            rootLogger.addAppender(rollingFileAppender)

            // Prints Logback's internal status messages, which show any configuration errors.
            StatusPrinter.print(loggerContext)
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // A null tag is written as the text "null".
        val msg = tag + ": " + message
        // VERBOSE and ASSERT are dropped, and any other priority value is ignored as well.
        when (priority) {
            VERBOSE -> {
            }
            DEBUG -> logger.debug(msg)
            INFO -> logger.info(msg)
            WARN -> logger.warn(msg)
            ERROR -> logger.error(msg)
            ASSERT -> {
            }
        }
    }
}
