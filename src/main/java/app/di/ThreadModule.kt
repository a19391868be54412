package app.di

/**
 * The thread module of the app's graph (the io scheduler and the UI thread), which its providers
 * in app.di2 and the graph take.
 */
class ThreadModule
