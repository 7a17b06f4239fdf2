package com.garletia.composer.connectors.sap.s4hana.internal.extension;

import com.garletia.composer.connectors.sap.s4hana.internal.config.S4HanaComposerConfiguration;
import com.garletia.connector.sap.s4hana.internal.error.S4HanaErrorType;

import org.mule.runtime.api.meta.Category;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;

/**
 * The extension class for each SAP S4Hana Composer extension
 */
@Xml(prefix = "sap-s4hana-cloud-composer")
@Extension(name = "sap-s4hana-cloud-composer", category = Category.SELECT)
@ErrorTypes(S4HanaErrorType.class)
@Configurations(S4HanaComposerConfiguration.class)
public class S4HanaComposerExtension {

}
