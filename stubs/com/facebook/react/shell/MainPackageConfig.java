package com.facebook.react.shell;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/** Stand-in for React Native's MainPackageConfig: the Fresco config of the main package's image views. */
public class MainPackageConfig {
    private final ImagePipelineConfig frescoConfig;

    private MainPackageConfig(ImagePipelineConfig frescoConfig) {
        this.frescoConfig = frescoConfig;
    }

    public ImagePipelineConfig getFrescoConfig() {
        return frescoConfig;
    }

    public static class Builder {
        private ImagePipelineConfig frescoConfig;

        public Builder setFrescoConfig(ImagePipelineConfig frescoConfig) {
            this.frescoConfig = frescoConfig;
            return this;
        }

        public MainPackageConfig build() {
            return new MainPackageConfig(frescoConfig);
        }
    }
}
