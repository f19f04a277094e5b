/*
 * Models a filesystem state as either nothing or a single path.
 */
package fs.pathstate

import expo.modules.filesystem.FileSystemPath

sealed class FsState {
  object Empty : FsState()

  class PathState(
    val path: FileSystemPath,
  ) : FsState()
}
