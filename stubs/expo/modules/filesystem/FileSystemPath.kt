// Stand-in for expo-file-system's expo.modules.filesystem.FileSystemPath: a file or directory path
// shared with JS.
package expo.modules.filesystem

abstract class FileSystemPath
