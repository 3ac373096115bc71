package ixlavik.ui

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadXmlImageVector
import org.xml.sax.InputSource

/**
 * The vector image in the (Android vector drawable) XML resource at [path].
 */
@Composable
fun xmlResourceImageVector(path: String): ImageVector {
    val density = LocalDensity.current
    // The XML is parsed once per path and density, not on every recomposition.
    return remember(path, density) {
        // A missing resource throws an IllegalStateException that names the path.
        val stream = checkNotNull(Icons::class.java.classLoader.getResourceAsStream(path)) { "No resource $path" }
        // use closes the stream even when parsing throws.
        stream.use { loadXmlImageVector(InputSource(it), density) }
    }
}

/** A fit item's state icon: the resource's image in [color]. */
@Composable
internal fun ItemStateIconImpl(resourcePath: String, contentDescription: String, color: Color, modifier: Modifier) {
    Icon(xmlResourceImageVector(resourcePath), contentDescription, modifier, tint = color)
}
