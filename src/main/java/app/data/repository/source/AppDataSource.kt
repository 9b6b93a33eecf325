package app.data.repository.source

/** The data source the repositories of AppModules share. */
class AppDataSource
