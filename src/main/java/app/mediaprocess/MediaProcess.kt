package app.mediaprocess

/** Puts a video file and an audio file together into one output file. */
interface MediaProcess {
    fun mux(videoFile: String, audioFile: String, outputFile: String)
}
