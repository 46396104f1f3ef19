package com.example.unitv.adapters

typealias Categorizable = app.ui.adapters.CategoryItem
