/*
 * Declares an abstract class, with no members of its own, that implements DownloadUpdateListener.
 */
package app.downloader.manager

abstract class BaseDownloadTask: DownloadUpdateListener
