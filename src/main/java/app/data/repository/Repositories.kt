/*
 * Declares four repositories that each keep the AppDataSource passed to their constructor and add
 * nothing more.
 */
package app.data.repository

import app.data.repository.source.AppDataSource

class MainRepository(private val dataSource: AppDataSource)

class AppRepository(private val dataSource: AppDataSource)

class InstallAppRepository(private val dataSource: AppDataSource)

class HomeRepository(private val dataSource: AppDataSource)
