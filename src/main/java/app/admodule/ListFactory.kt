package app.admodule

/** The ad module of the app's graph: the ad providers of app.di2 take it. */
class ListFactory
