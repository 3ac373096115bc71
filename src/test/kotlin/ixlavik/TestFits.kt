package ixlavik

import eve.data.EveData
import ixlavik.fitting.FittingEngine
import ixlavik.storage.FittingRepository
import java.nio.file.Path
import kotlinx.coroutines.runBlocking

/**
 * Loaded once, on first use, and shared by every test in this JVM.
 */
internal val testEveData: EveData by lazy { EveData.loadStandard() }

private var testDefaultSkillSetId = BuiltInSkillSets.default.skillSetId

/**
 * Sets the application's EVE data, and its fits to those of a new repository in [dir], which are returned.
 */
internal fun useNewFitsContext(dir: Path): FitsContext {
    IxlavikContext.eveData = testEveData
    val repo = runBlocking { FittingRepository.create(dir.resolve("fits.dat").toFile()) }
    val engine = FittingEngine(testEveData)
    // The default skill set id is passed as a reference to the variable, not as its current value.
    val skillSets = SkillSetsContext(testEveData, repo, engine, ::testDefaultSkillSetId).also { IxlavikContext.skillSets = it }
    return FitsContext(testEveData, repo, skillSets, engine).also { IxlavikContext.fits = it }
}
