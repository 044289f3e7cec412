/*
 * Parses text commands shaped like shell file commands and runs them against the file system.
 * executeAsync splits a multi-line script into lines, and execute handles each line. execute
 * tokenizes the line on whitespace, finds the handler in commands whose getName matches the first
 * token, checks the argument count with checkArgs, and then calls run. Every outcome is wrapped in
 * a Result. Expected problems such as a missing file are returned as plain strings inside
 * Completed rather than thrown.
 */
package com.galtenor.kxqp.util

import android.text.TextUtils
import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread

object ShellExecutor {
    /**
     * Warn is for input rejected before run is called. Error holds anything that run throws.
     * Completed holds whatever run returned, which executeAsync prints with toString.
     */
    sealed class Result{
        data class Completed(val result: Any) : Result()
        data class Warn(val message: String) : Result()
        data class Error(val error: Throwable) : Result()
    }
    /**
     * Lookup takes the first handler whose name equals the command token, so each name must appear
     * only once.
     */
    private val commands: List<Command2> = listOf(
        TouchCommand(),
        MkdirCommand(),
        RmCommand(),
        MvCommand(),
        CpCommand(),
        ZipCommand(),
        LsCommand(),
        ReadCommand(),
        WriteCommand(),
        ReplaceCommand()
    )

    /**
     * Work runs on a new thread, and onResult is called on that same thread, not the caller's. The
     * report is built only after every line has finished.
     */
    fun executeAsync(inputString: String, onResult: (String)->Unit){
        thread {
            val builder = StringBuilder()
            // Lines run in order, one after another, so a later line sees the file changes made by
            // earlier lines.
            inputString.split("\n").forEach {
                it.let {
                    // Lines that are empty or whitespace-only are skipped and add no block to the
                    // report.
                    if(!TextUtils.isEmpty(it.trim())){
                        builder.append("==================================\n")
                        builder.append("${it}\n")
                        val s = execute(it)
                        builder.append("----------------------------------\n")
                        builder.append(when (s){
                            is Result.Completed -> {s.result.toString()}
                            is Result.Error -> s.error.toString()
                            is Result.Warn -> s.message
                        }.plus('\n'))
                        builder.append("==================================\n")
                    }
                }
            }
            val result = builder.toString()
            Log.d("ShellUtil", "execMultiLine: result:\n ${result}")
            onResult(result)
        }
    }

    /**
     * Runs synchronously on the calling thread.
     */
    fun execute(inputString: String): Result {
        // Arguments are whitespace-separated tokens, so no single argument can contain a space.
        // For example, the line "write hello a.txt" gives the tokens [write, hello, a.txt].
        val list = inputString.trim().split("\\s+".toRegex())
        Log.d("ShellUtil", "exec: $list")
        if(list.isEmpty())
            return Result.Warn("COMMAND INPUT ERROR")
        val commandName = list[0]
        val command = commands.find { it.getName() == commandName } ?: return Result.Warn("COMMAND NOT SUPPORT")
        // Everything after the command name is passed as args, so in the example above run
        // receives [hello, a.txt].
        val args = list.subList(1, list.size).map { it.trim() }.toTypedArray()
        // A command with no arguments is always rejected, whatever its checkArgs would accept.
        if(list.size==1||!command.checkArgs(args))
            return Result.Warn("COMMAND ARGS ERROR")
        // Any Throwable from run, including the one from !! when run returns null, becomes
        // Result.Error.
        return try { Result.Completed(command.run(args)!!)}catch (e: Throwable){Result.Error(e)}
    }

    /**
     * Each subclass pairs a fixed name with an exact argument-count check and an action. execute
     * calls run only after checkArgs has returned true.
     */
    abstract class Command2 {
        /**
         * 命令名
         * */
        abstract fun getName(): String

        /**
         * 参数检查
         * */
        abstract fun checkArgs(args: Array<String>): Boolean

        /***
         * 执行
         */
        @Throws(IOException::class)
        abstract fun run(args: Array<String>): Any?
    }

    class TouchCommand : Command2() {
        /**
         *  命令名
         */
        private val name = "touch"

        @Throws(IOException::class)
        override fun run(args: Array<String>): Any? {
            return touchFile(args)
        }

        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 1
        }

        /**
         * Returns false when the file already exists and true when it was created.
         */
        fun touchFile(args: Array<String>) = File(args[0]).createNewFile()

    }

    class MkdirCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "mkdir"
        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 1
        }

        /**
         * 执行命令
         */
        override fun run(args: Array<String>): Any? {
            return createDirectory(File(args[0]))
        }

        /**
         * Returns a marker string when the path already exists. Otherwise it returns the Boolean
         * from mkdirs, which also creates any missing parent directories.
         */
        private fun createDirectory(file: File): Any {
            return if (file.exists()) {
                if (file.isFile) return "FILE" else "DIR EXIST"
            } else {
                file.mkdirs()
            }
        }
    }

    class RmCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "rm"
        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 1
        }

        /**
         * 执行命令
         */
        override fun run(args: Array<String>): Any {
            val file = File(args[0])
            if (!file.exists()) return "FILE NOT EXIST"
            // Directories are removed together with their contents. Plain files go through a
            // single delete call.
            return if(file.isDirectory) file.deleteRecursively() else file.delete()
        }
    }

    class MvCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "mv"
        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 2
        }

        /**
         * 执行命令
         */
        @Throws(IOException::class)
        override fun run(args: Array<String>): Any {
            val file = File(args[0])
            val file0 = File(args[1])
            if (!file.exists()) return "SOURCE FILE NOT EXIST"
            // A directory source is copied to target/name, and then the original is deleted. The
            // result is the Boolean from that deletion.
            if(file.isDirectory){
                return if(file0.isFile) "SOURCE FILE IS DIR TARGET FILE NOT A DIR" else {
                    file.copyRecursively(File("${file0.path}/${file.name}"))
                    file.deleteRecursively()
                }
            }
            // When the target is an existing directory, the file is moved inside it under its own
            // name. Otherwise the target path becomes the file's new name.
            return if(file0.exists()){
                if(file0.isFile) "TARGET FILE IS EXIST AND NOT A DIR" else  file.renameTo(File("${file0.path}/${file.name}"))
            }else{
                file.renameTo(file0)
            }
        }
    }

    class CpCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "cp"
        /**
         * 执行命令
         */
        @Throws(IOException::class)
        override fun run(args: Array<String>): Any? {
            return copyFile(args)
        }

        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 2
        }

        /**
         * Uses copyTo without overwrite, so an existing target throws, and execute turns that into
         * Result.Error. On success, the returned File prints as its path.
         */
        fun copyFile(args: Array<String>) = File(args[0]).copyTo(File(args[1]))
    }

    class ZipCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "zip"
        /**
         * 执行命令
         */
        @Throws(IOException::class)
        override fun run(args: Array<String>): Any? {
            return zipDirectory(args)
        }

        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 2
        }

        /**
         * args[0] is the file or directory to pack, and args[1] is the archive path.
         */
        fun zipDirectory(args: Array<String>): String {
            // Missing parent directories of the archive are created before the archive file is
            // opened.
            File(args[1]).parentFile?.mkdirs()
            ZipOutputStream(BufferedOutputStream(FileOutputStream(args[1]))).use { out ->
                File(args[0]).walkTopDown().forEach { file ->
                    val zipFileName = if (file.isFile && file.absolutePath == File(args[0]).absolutePath) file.name
                        else file.absolutePath.removePrefix(File(args[0]).absolutePath).removePrefix("/")
                    // walkTopDown yields the root first, and its relative name is empty, so the
                    // root itself gets no entry. For a root /a, the directory /a/b becomes the
                    // entry "b/" and the file /a/b/c.txt becomes "b/c.txt".
                    if (zipFileName.isEmpty()) return@forEach
                    // A trailing slash marks an entry as a directory. Only files get content
                    // copied after putNextEntry.
                    val entry = ZipEntry( "$zipFileName${(if (file.isDirectory) "/" else "" )}")
                    out.putNextEntry(entry)
                    if (file.isFile) {
                        file.inputStream().use { it.copyTo(out) }
                    }
                }
            }
            return "SUCCESS"
        }
    }

    class LsCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "ls"
        /**
         * 执行命令
         */
        @Throws(IOException::class)
        override fun run(args: Array<String>): Any? {
            return listDirectory(args)
        }

        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 1
        }

        fun listDirectory(args: Array<String>): String {
            val file = File(args[0])
            // If listFiles returns null or an empty array, the result is the same "DIR IS EMPTY"
            // text. A single file is listed as one formatted row.
            return if (!file.exists()) "FILE NOT EXIST" else if(file.isDirectory){
                file.listFiles()?.let { if(it.isEmpty())"DIR IS EMPTY" else it.joinToString("\n"){file-> formatEntry(file)} } ?: "DIR IS EMPTY"
            }else formatEntry(file)
        }

        /**
         * The name is left-padded to 10 columns and the byte length to 5, followed by the
         * last-modified time. Longer values are not cut, so the columns can shift.
         */
        private fun formatEntry(file: File): String{
            return String.format("%-10s %-5s %-10s", file.name, file.length(),  SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(Date(file.lastModified())))
        }
    }

    class ReadCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "read"
        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 1
        }

        override fun run(args: Array<String>): Any {
            val file = File(args[0])
            // The whole file is read as text into a single string.
            return if (!file.exists()) "FILE NOT EXIST" else if(file.isDirectory) "TARGET IS DIR" else file.readText()
        }
    }

    class WriteCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "write"
        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 2
        }

        /**
         * @param args  args[0] 要写入的内容，args[1] 要写入的文件名
         * */
        override fun run(args: Array<String>): Any {
            val file = File(args[1])
            // Only existing files are written. The content fully replaces the old text, and the
            // Completed result wraps the Unit returned by writeText.
            return if (!file.exists()) "FILE NOT EXIST" else if(file.isDirectory) "TARGET IS DIR" else file.writeText(args[0])
        }
    }

    class ReplaceCommand : Command2() {
        /**
         * 命令名
         */
        private val name = "replace"
        override fun getName(): String {
            return name
        }

        override fun checkArgs(args: Array<String>): Boolean {
            return args.size == 3
        }

        /**
         * @param args  args[0] 被替换的普通字符串，args[1] 替换成的普通字符串，args[2] 要修改的文件
         * */
        override fun run(args: Array<String>): Any {
            val file = File(args[2])
            // Every occurrence of args[0] is replaced by args[1] as a literal string, not a regex,
            // and the whole file is rewritten in place.
            return if (!file.exists()) "FILE NOT EXIST" else if(file.isDirectory) "TARGET IS DIR" else file.writeText(file.readText().replace(args[0],args[1]))
        }
    }
}
