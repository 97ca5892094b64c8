/* Stand-in for the game engine's native library "game": an empty library so System.loadLibrary succeeds. */
