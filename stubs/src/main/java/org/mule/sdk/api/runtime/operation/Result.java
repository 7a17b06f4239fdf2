/*
 * Stand-in for a Mule SDK API piece newer than the served Mule API 1.1.1: an output with its attributes and media type.
 */
package org.mule.sdk.api.runtime.operation;

import java.util.Optional;

import org.mule.runtime.api.metadata.MediaType;

public class Result<T, A> {

  private T output;
  private MediaType mediaType;

  public static <T, A> Builder<T, A> builder() {
    return new Builder<>();
  }

  public T getOutput() {
    return output;
  }

  public Optional<MediaType> getMediaType() {
    return Optional.ofNullable(mediaType);
  }

  public static class Builder<T, A> {

    private final Result<T, A> result = new Result<>();

    public Builder<T, A> output(T output) {
      result.output = output;
      return this;
    }

    public Builder<T, A> mediaType(MediaType mediaType) {
      result.mediaType = mediaType;
      return this;
    }

    public Result<T, A> build() {
      return result;
    }
  }
}
