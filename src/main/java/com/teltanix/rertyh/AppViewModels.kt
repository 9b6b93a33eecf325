/*
 * Three view models, each keeping the repository passed in and adding nothing to BaseViewModel.
 */
package com.teltanix.rertyh

import app.data.repository.AppRepository
import app.data.repository.HomeRepository
import app.data.repository.MainRepository
import com.teltanix.rertyh.tyhjku.BaseViewModel

class MainViewModel(private val repository: MainRepository) : BaseViewModel()

class AppViewModel(private val repository: AppRepository) : BaseViewModel()

class HomeViewModel(private val repository: HomeRepository) : BaseViewModel()
