package data.source.repository.repository

/** The repository InstallAppViewModel is built with. */
class NoteDaoImpl
