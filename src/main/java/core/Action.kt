package core

typealias Action = MpRunnable
