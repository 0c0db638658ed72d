package spider.solitaire.card.games.free.klondike.patience

import app.guru.system.GuruApp

/**
 * The application: GuruApp builds the Flutter engine and registers the plugins.
 */
class App : GuruApp()
