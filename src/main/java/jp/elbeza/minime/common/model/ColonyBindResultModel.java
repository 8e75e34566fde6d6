package jp.elbeza.minime.common.model;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of every model bound from a JSON reply. Serializable for Bundles and storage files;
 * server fields that a model does not declare are ignored when binding.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColonyBindResultModel implements Serializable {
	private static final long serialVersionUID = -4629474123004716321L;
}
